/*
 * Checks the mod's client mixins without applying them. It reads the mixin config JSON and the
 * mixin class files as resources, then compares what they name with host classes inspected by
 * reflection. The first test checks the exact set of client mixins and the Pseudo marker on the
 * dark-mode mixin. For two mixins, it also checks that each handler's parameters match an overload
 * of the method that mixin targets. The second test checks that the GUI graphics mixin names
 * exactly two blit methods, and that both exist with those descriptors.
 */
package prisaro.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.particle.ParticleEngine;

/**
 * C8: the client mixins are joined by the mixin config the mods.toml names, and each changes a
 * host method its handlers fit (the stand-in host does not apply them; a mixin runtime would).
 */
class MixinsTest {
    private static String read(String resource) throws IOException {
        // getResourceAsStream returns null for a missing resource, so a wrong name fails here with
        // a NullPointerException.
        try (InputStream in = MixinsTest.class.getClassLoader().getResourceAsStream(resource)) {
            // ISO-8859-1 maps each byte to one char, so a binary class file becomes a string in
            // which its ASCII constants can be searched.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    void theMixinConfigJoinsTheClientMixinsToTheHostMethodsTheyChange() throws IOException, ClassNotFoundException {
        JsonObject config = JsonParser.parseString(read("prisaro.mixins.json")).getAsJsonObject();
        Set<String> client = config.getAsJsonArray("client").asList().stream().map(JsonElement::getAsString).collect(Collectors.toSet());
        assertEquals(Set.of("client.ParticleEngineCorruptedWaterMixin", "client.ScreenPaletteMixin", "client.DarkModeTextureMixin",
                "client.GuiGraphicsPipelineMixin"), client);
        // Mixin annotations stay in the class file (not at run time): read them there.
        String pseudo = read("prisaro/mixin/client/DarkModeTextureMixin.class");
        // With Pseudo, a mixin can target a class that may be absent. The test requires both the
        // marker and that class's name in the class file.
        assertTrue(pseudo.contains("Lorg/spongepowered/asm/mixin/Pseudo;") && pseudo.contains("my.celium.org.darkmode.client.ScreenPaths"));
        // Host class and method changed by each of these two mixins. DarkModeTextureMixin is
        // checked above, and GuiGraphicsPipelineMixin in the next test.
        Map<String, Map.Entry<Class<?>, String>> targets = Map.of(
                "client.ParticleEngineCorruptedWaterMixin", Map.entry(ParticleEngine.class, "createParticle"),
                "client.ScreenPaletteMixin", Map.entry(Screen.class, "extractRenderStateWithTooltipAndSubtitles"));
        for (var mixin : targets.entrySet()) {
            // If the package is prisaro.mixin, the key client.ScreenPaletteMixin gives
            // prisaro/mixin/client/ScreenPaletteMixin.class.
            String path = config.get("package").getAsString().replace('.', '/') + "/" + mixin.getKey().replace('.', '/') + ".class";
            Class<?> target = mixin.getValue().getKey();
            String method = mixin.getValue().getValue();
            String bytes = read(path);
            // The class file must contain the Mixin descriptor, the target's internal name with
            // slashes, and the method name.
            assertTrue(bytes.contains("Lorg/spongepowered/asm/mixin/Mixin;") && bytes.contains(target.getName().replace('.', '/'))
                    && bytes.contains(method), mixin.getKey());
            int handlers = 0;
            // The resource path is turned back into a binary class name so the mixin class can be
            // loaded.
            for (Method handler : Class.forName(path.replace('/', '.').replace(".class", "")).getDeclaredMethods()) {
                List<Class<?>> parameters = Arrays.asList(handler.getParameterTypes());
                // Only methods whose last parameter is a callback or an original call count as
                // handlers. Methods with no parameters, or with any other last parameter, are
                // skipped.
                if (parameters.isEmpty() || !Set.of(CallbackInfoReturnable.class, Operation.class).contains(parameters.getLast())) continue;
                // A handler takes the target method's parameters, then the callback or the original call.
                handlers++;
                // The handler's parameters without the last must equal, in order, those of a
                // declared target method with the same name. Any overload of that name fits.
                assertTrue(Arrays.stream(target.getDeclaredMethods()).anyMatch(each -> each.getName().equals(method)
                        && Arrays.asList(each.getParameterTypes()).equals(parameters.subList(0, parameters.size() - 1))), handler.toString());
            }
            // Each mixin needs at least one handler, so a mixin with none fails.
            assertTrue(handlers > 0, mixin.getKey());
        }
    }

    @Test
    void thePipelineMixinChangesTheTexturedQuadsOfTheGuiGraphics() throws IOException {
        String bytes = read("prisaro/mixin/client/GuiGraphicsPipelineMixin.class");
        assertTrue(bytes.contains("Lorg/spongepowered/asm/mixin/Mixin;") && bytes.contains("net/minecraft/client/gui/GuiGraphicsExtractor"));
        // Each target the handler names is a method of the host class with that descriptor.
        Set<String> methods = Arrays.stream(GuiGraphicsExtractor.class.getDeclaredMethods())
                .map(method -> method.getName()
                        + MethodType.methodType(method.getReturnType(), method.getParameterTypes()).toMethodDescriptorString())
                .collect(Collectors.toSet());
        // Finds name-plus-descriptor strings such as blitX(...)V in the class text: a name
        // starting with blit, a parameter list containing no closing bracket, and a void return.
        List<String> targets = Pattern.compile("blit\\w*\\([^)]*\\)V").matcher(bytes).results().map(MatchResult::group).toList();
        assertEquals(2, targets.size());
        assertTrue(methods.containsAll(targets), targets.toString());
    }
}
