// Stand-in for Minecraft's net.minecraft.client.Minecraft (the client), written from the mod's callers.
package net.minecraft.client;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelExtractor;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.AtlasManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.HitResult;
import org.jspecify.annotations.Nullable;

/**
 * The client: one instance per JVM. The launcher sets {@link #player}, {@link #level},
 * {@link #gameMode} and the integrated server; screens open through {@link #setScreen} at the
 * GUI size {@value #GUI_WIDTH} x {@value #GUI_HEIGHT}; input arrives through
 * {@link #keyboardHandler} or directly on {@link #screen}; each tick the client draws a frame
 * ({@link #renderFrame}) with the mouse where {@link #mouseHandler} says it rests.
 */
public class Minecraft {
    private static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;
    private static @Nullable Minecraft instance;

    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final Options options = new Options();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelExtractor levelExtractor = new LevelExtractor();
    public @Nullable Screen screen;
    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    public @Nullable MultiPlayerGameMode gameMode;
    public @Nullable HitResult hitResult;
    private @Nullable IntegratedServer singleplayerServer;
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final AtlasManager atlasManager = new AtlasManager();
    private final ModelManager modelManager = new ModelManager(atlasManager);
    private final LanguageManager languageManager = new LanguageManager();
    /** The client's resources: {@code assets/<namespace>/<path>} on the class path. */
    private final ResourceManager resourceManager = new ResourceManager() {
        @Override
        public Optional<Resource> getResource(Identifier id) {
            String path = "assets/" + id.getNamespace() + "/" + id.getPath();
            return Optional.ofNullable(Minecraft.class.getClassLoader().getResource(path))
                    .map(url -> new Resource(url::openStream));
        }

        /** Listing folders is never asked of the client's resources. */
        @Override
        public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
            return Map.of();
        }
    };

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Closes the current screen (removed) and opens the new one (added, then sized and built). */
    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) {
            screen.added();
            screen.init(GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /**
     * One frame, at the end of a tick (no partial tick): the block entities near the player through
     * their renderers, then the open screen's extract step into {@code graphics} with the mouse where it rests,
     * then the pictures it submitted through their renderers.
     */
    public void renderFrame(GuiGraphicsExtractor graphics) {
        if (level != null && player != null) levelExtractor.extractBlockEntities(level, player.getEyePosition(), 0.0F);
        if (screen != null) {
            screen.extractRenderStateWithTooltipAndSubtitles(graphics, (int) mouseHandler.xpos(), (int) mouseHandler.ypos(), 0.0F);
        }
        gameRenderer.renderPictures(graphics.pictures);
    }

    public void setScreenAndShow(@Nullable Screen screen) {
        setScreen(screen);
    }

    /** Runs the task; the stand-in client has a single thread. */
    public void execute(Runnable task) {
        task.run();
    }

    public boolean hasShiftDown() {
        return keyboardHandler.isDown(KeyEvent.LEFT_SHIFT) || keyboardHandler.isDown(KeyEvent.RIGHT_SHIFT);
    }

    public boolean hasControlDown() {
        return keyboardHandler.isDown(KeyEvent.LEFT_CONTROL) || keyboardHandler.isDown(KeyEvent.RIGHT_CONTROL);
    }

    public @Nullable IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(@Nullable IntegratedServer server) {
        this.singleplayerServer = server;
    }

    /** The multiplayer server joined; always null, the stand-in client plays single-player only. */
    public @Nullable ServerData getCurrentServer() {
        return null;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public AtlasManager getAtlasManager() {
        return atlasManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }
}
