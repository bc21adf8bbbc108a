/*
 * Shows a settings panel for one radio block, where the player edits a stream URL, switches
 * playback, changes volume and opens a station list. Each edit is sent to the server through
 * RadioManager as a StartStreamPacket that carries the block's dimension and position. The working
 * fields (url, volume, playing) hold what the panel shows, and the saved fields hold the last
 * values that sendRequest accepted. Server replies arrive through applyState, and rollbacks
 * through restoreSaved, which both update current and the status line. RadioButton draws sprites
 * from one shared texture and runs a callback on click.
 */
package com.fg.extraradio.client;

import java.net.URI;

import com.fg.extraradio.shared.Radio;
import com.fg.extraradio.shared.RadioPacketCodec;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;

final class RadioScreen extends Screen {
    /**
     * The panel art is drawn 256 by 252 from a texture sheet 256 wide and 256 tall, and every
     * button sprite comes from BUTTONS_TEXTURE.
     */
    private static final Identifier RADIO_TEXTURE = Identifier.fromNamespaceAndPath(ExtraRadio.MOD_ID, "textures/gui/gui_radio.png");
    private static final Identifier BUTTONS_TEXTURE = Identifier.fromNamespaceAndPath(ExtraRadio.MOD_ID, "textures/gui/buttons.png");
    private static final int SCREEN_WIDTH = 256;
    private static final int SCREEN_HEIGHT = 252;
    private static final int TOP_OFFSET = 25;
    /**
     * Each region's hover frame sits directly below it on the sheet, at textureY plus height. For
     * example, BUTTON_OFF is read at y 0 normally and at y 24 when hovered.
     */
    private static final TextureRegion BUTTON_OFF = new TextureRegion(0, 0, 24, 24);
    private static final TextureRegion BUTTON_ON = new TextureRegion(24, 0, 24, 24);
    private static final TextureRegion VOLUME_DOWN = new TextureRegion(48, 24, 10, 10);
    private static final TextureRegion VOLUME_UP = new TextureRegion(58, 24, 10, 10);
    private static final TextureRegion CLEAR_URL = new TextureRegion(48, 0, 48, 8);
    private static final TextureRegion PASTE_URL = new TextureRegion(96, 1, 49, 8);
    private static final TextureRegion SAVE = new TextureRegion(145, 0, 42, 6);
    private static final TextureRegion DELETE = new TextureRegion(187, 0, 54, 8);
    private static final TextureRegion CLOSE = new TextureRegion(68, 24, 7, 8);
    private static final TextureRegion LIST = new TextureRegion(68, 40, 7, 8);

    /**
     * Never reassigned; its dimension and position address every packet and are what isSameRadio
     * compares against.
     */
    private final Radio original;
    // The most recent state received from the server. It is the
    // rollback point for failed interactions.
    private Radio current;
    private EditBox urlField;
    private RadioButton toggleButton;
    /**
     * Last text the responder saw. A real change is judged against this value, after trimming both
     * sides.
     */
    private String url;
    private int volume;
    private boolean playing;
    /**
     * Values most recently accepted for sending, not yet confirmed by the server. Volume changes
     * resend savedUrl and savedPlaying, so an unsaved edit in the URL field is not sent along with
     * them.
     */
    private String savedUrl;
    private int savedVolume;
    private boolean savedPlaying;
    private String statusMessage = "";

    RadioScreen(Radio radio, boolean streamAvailable) {
        super(Component.literal("ExtraRadio"));
        original = radio;
        current = radio;
        url = radio.url();
        volume = radio.volume();
        playing = radio.playing();
        savedUrl = radio.url();
        savedVolume = radio.volume();
        savedPlaying = radio.playing();
        // The screen still opens when streaming is unavailable; only the status line reports it.
        if (!streamAvailable) {
            statusMessage = "Трансляция отключена сервером";
        }
    }

    @Override
    protected void init() {
        // The panel is centred, then moved down by TOP_OFFSET. extractRenderState repeats the same
        // arithmetic, so the widgets and the background stay aligned.
        int left = (width - SCREEN_WIDTH) / 2;
        int top = (height - SCREEN_HEIGHT) / 2 + TOP_OFFSET;
        urlField = new EditBox(font, left + 29, top + 113, 198, 12, Component.literal("Stream URL"));
        urlField.setBordered(false);
        urlField.setTextColor(0xFFF5F5F5);
        urlField.setTextShadow(false);
        urlField.setMaxLength(RadioPacketCodec.MAX_URL_LENGTH);
        // The value is set before the responder is attached, so filling the field here does not
        // clear playing.
        urlField.setValue(url);
        urlField.setResponder(value -> {
            // Changes that only add or remove surrounding spaces keep playback on. Any other edit
            // sets playing to false locally and sends nothing.
            if (!value.trim().equals(url.trim())) {
                playing = false;
                // Guards the case where the responder fires before toggleButton has been assigned.
                if (toggleButton != null) {
                    // A changed URL is not playing yet, so the switch
                    // goes to the "off" position.
                    toggleButton.setSprite(BUTTON_OFF);
                }
            }
            url = value;
        });
        urlField.setHint(Component.literal("Укажите url на поток").withStyle(Style.EMPTY.withColor(0xFFDCDCDC)));
        addRenderableWidget(urlField);

        toggleButton = addSpriteButton(left + 116, top + 124, playing ? BUTTON_ON : BUTTON_OFF, "Включить / выключить радио", () -> {
            // The toggle is flipped first so that validateUrl sends the new state. If validation
            // or sending fails it is flipped back. For example, playing=false with an empty field
            // becomes true, fails the empty-URL check and returns to false.
            playing = !playing;
            if (!validateUrl()) {
                playing = !playing;
            }
            toggleButton.setSprite(playing ? BUTTON_ON : BUTTON_OFF);
        });
        addSpriteButton(left + 106, top + 99, VOLUME_DOWN, "Громкость −1", () -> adjustVolume(-1));
        addSpriteButton(left + 140, top + 99, VOLUME_UP, "Громкость +1 (макс. 10)", () -> adjustVolume(1));
        addSpriteButton(left + 66, top + 127, CLEAR_URL, "Очистить поле ссылки", () -> urlField.setValue(""));
        // Pasting goes through setValue, so the responder runs and a different URL turns playback
        // off.
        addSpriteButton(left + 65, top + 137, PASTE_URL, "Вставить ссылку", () -> urlField.setValue(minecraft.keyboardHandler.getClipboard()));
        addSpriteButton(left + 142, top + 129, SAVE, "Сохранить настройки", this::validateUrl);
        addSpriteButton(left + 142, top + 136, DELETE, "Удалить ссылку и остановить радио", this::clearStream);
        addSpriteButton(left + 20, top + 99, LIST, "Открыть список радиостанций", this::openStreamList);
        addSpriteButton(left + 228, top + 99, CLOSE, "Закрыть", this::onClose);
    }

    private RadioButton addSpriteButton(int x, int y, TextureRegion sprite, String tooltip, Runnable action) {
        return addRenderableWidget(new RadioButton(x, y, sprite, tooltip, action));
    }

    private void openStreamList() {
        URI address = RadioManager.getGuideUri();
        if (address == null) {
            statusMessage = "Ссылка на список не настроена сервером";
            return;
        }
        ConfirmLinkScreen.confirmLinkNow(this, address);
    }

    /**
     * The old text and playing state are kept so that a refused send can put the field and the
     * switch back as they were.
     */
    private void clearStream() {
        String previousUrl = urlField.getValue();
        boolean previousPlaying = playing;
        urlField.setValue("");
        playing = false;
        toggleButton.setSprite(BUTTON_OFF);
        if (!validateUrl()) {
            urlField.setValue(previousUrl);
            playing = previousPlaying;
            toggleButton.setSprite(previousPlaying ? BUTTON_ON : BUTTON_OFF);
        } else {
            statusMessage = "Удаление ссылки отправлено серверу";
        }
    }

    private void adjustVolume(int delta) {
        // The value is clamped to 0..MAX_VOLUME. At the limit the next value equals the current
        // one, so the method returns early and nothing is sent.
        int next = Math.clamp(volume + delta, 0, Radio.MAX_VOLUME);
        if (next == volume) {
            return;
        }
        int previous = volume;
        volume = next;
        // Sends the last saved URL and playing state with the new volume, and rolls back only the
        // volume if sending is refused.
        if (!saveSettings(savedUrl, savedPlaying)) {
            volume = previous;
        }
    }

    private boolean validateUrl() {
        String value = urlField.getValue().trim();
        // An empty field is valid only while playing is false, and it then sends an empty URL that
        // clears the stream. A non-empty value needs an http or https scheme, in any letter case,
        // and a host. A bare host and path with no scheme has a null scheme and is rejected.
        if (!value.isEmpty()) {
            try {
                URI uri = URI.create(value);
                String scheme = uri.getScheme();
                if (scheme == null || (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) || uri.getHost() == null) {
                    statusMessage = "Нужна ссылка HTTP или HTTPS";
                    return false;
                }
            } catch (IllegalArgumentException ignored) {
                statusMessage = "Неверная ссылка";
                return false;
            }
        } else if (playing) {
            statusMessage = "Укажите ссылку на поток";
            return false;
        }
        // Sends the trimmed text, so the saved URL never has surrounding spaces.
        return saveSettings(value, playing);
    }

    private boolean saveSettings(String newUrl, boolean newPlaying) {
        // The volume field is sent as it stands, so callers set it before calling. A false return
        // means the request was not sent, and the saved fields stay unchanged.
        boolean accepted = RadioManager.sendRequest(new RadioPacketCodec.StartStreamPacket(
                original.dimension(), original.pos(), newUrl, volume, newPlaying));
        if (!accepted) {
            statusMessage = "Связь с плагином пока не готова";
            return false;
        }
        savedUrl = newUrl;
        savedVolume = volume;
        savedPlaying = newPlaying;
        statusMessage = "Настройки отправлены серверу";
        return true;
    }

    boolean isSameRadio(Radio radio) {
        // Matches on dimension and position only, so a screen accepts updates for its own block
        // whatever the URL or volume.
        return original.dimension().equals(radio.dimension()) && original.pos() == radio.pos();
    }

    void applyState(Radio radio, boolean streamAvailable) {
        current = radio;
        // Server volume is adopted only when it equals the volume this screen last sent. For
        // example, with savedVolume 5, a reply of 5 sets volume to 5, while a reply of 3 leaves
        // the displayed volume alone.
        if (radio.volume() == savedVolume) {
            volume = radio.volume();
        }
        String typed = urlField.getValue().trim();
        // Playing is synced only when the trimmed field text equals the server URL exactly.
        // Otherwise the player is typing something else, and their switch state is kept.
        if (typed.equals(radio.url())) {
            playing = radio.playing();
            toggleButton.setSprite(playing ? BUTTON_ON : BUTTON_OFF);
            statusMessage = streamAvailable ? "Сохранено на сервере" : "Сохранено; трансляция недоступна";
        } else {
            statusMessage = "Предыдущие настройки сохранены";
        }
    }

    /**
     * Resets the saved values and volume to the last server state. The URL field and playing are
     * left as the player set them.
     */
    void restoreSaved(String message) {
        // Restore from the latest state received from the server.
        savedUrl = current.url();
        savedVolume = current.volume();
        savedPlaying = current.playing();
        volume = current.volume();
        statusMessage = message;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int left = (width - SCREEN_WIDTH) / 2;
        int top = (height - SCREEN_HEIGHT) / 2 + TOP_OFFSET;
        // Dims the whole window before drawing the panel. super is called last, so the widgets
        // draw on top of the panel and the text.
        graphics.fill(0, 0, width, height, 0x99000000);
        graphics.blit(RenderPipelines.GUI_TEXTURED, RADIO_TEXTURE, left, top, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, SCREEN_WIDTH, 256);
        String volumeText = Integer.toString(volume);
        graphics.text(font, volumeText, left + SCREEN_WIDTH / 2 - font.width(volumeText) / 2, top + 100, 0xFF101010, false);
        if (!statusMessage.isEmpty()) {
            graphics.text(font, statusMessage, left + SCREEN_WIDTH / 2 - font.width(statusMessage) / 2, top + 166, 0xFFFFD27F, false);
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the panel is open.
        return false;
    }

    private record TextureRegion(int textureX, int textureY, int width, int height) {
    }

    private static final class RadioButton extends AbstractWidget {
        private TextureRegion sprite;
        private final Runnable onPress;

        private RadioButton(int x, int y, TextureRegion sprite, String tooltip, Runnable onPress) {
            super(x, y, sprite.width(), sprite.height(), Component.literal(tooltip));
            this.sprite = sprite;
            this.onPress = onPress;
            setTooltip(Tooltip.create(Component.literal(tooltip)));
        }

        private void setSprite(TextureRegion sprite) {
            this.sprite = sprite;
        }

        @Override
        public void onClick(MouseButtonEvent event, boolean doubleClick) {
            onPress.run();
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // Hover is tested against the sprite's own size, and the test picks which frame row to
            // draw.
            boolean hovered = mouseX >= getX() && mouseX < getX() + sprite.width()
                    && mouseY >= getY() && mouseY < getY() + sprite.height();
            graphics.blit(RenderPipelines.GUI_TEXTURED, BUTTONS_TEXTURE, getX(), getY(), sprite.textureX(),
                    sprite.textureY() + (hovered ? sprite.height() : 0), sprite.width(), sprite.height(), 256, 256, 0xFFFFFFFF);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
            defaultButtonNarrationText(narrationElementOutput);
        }
    }
}
