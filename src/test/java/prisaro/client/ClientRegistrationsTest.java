/*
 * Reads back what each client registration event collected: block-entity and entity renderers,
 * special item renderers, particle sprite sets, standalone models and fluid models. It checks each
 * against the exact expected set and builds the renderers and particle providers once. A second
 * test runs a crusher through its screen, checks that its roller models were submitted in a frame,
 * and checks that its looping sound follows the theme volume and stops once the block is gone.
 */
package prisaro.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static prisaro.client.Client.HOST;
import static prisaro.client.Client.MC;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterFluidModelsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;
import prisaro.Host;
import prisaro.client.render.CrusherRenderer;
import prisaro.client.render.ElectricFurnaceRenderer;
import prisaro.client.render.GuideBookRenderer;
import prisaro.client.render.MinerRenderer;
import prisaro.client.render.ModelRendering;
import prisaro.client.render.TankItemRenderer;
import prisaro.client.render.TankRenderer;
import prisaro.content.MachineState;
import prisaro.crusher.MechanicalCrusherBlockEntity;
import prisaro.registry.DfmBlockEntities;
import prisaro.registry.DfmBlocks;
import prisaro.registry.DfmFluids;
import prisaro.registry.DfmParticles;
import prisaro.registry.DfmSounds;
import prisaro.registry.DfmWood;

/**
 * C6: DfmClient registers its renderers, item renderers, particles and models with the host's client events, the client's frames
 * draw with them, and its machine sounds play.
 */
class ClientRegistrationsTest {
    @Test
    void renderersParticlesAndModelsAreRegisteredAndBuild() {
        Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> renderers =
                HOST.registered(EntityRenderersEvent.RegisterRenderers.class).getBlockEntityRenderers();
        Map<BlockEntityType<?>, Class<?>> expected = Map.of(DfmBlockEntities.MECHANICAL_CRUSHER.get(), CrusherRenderer.class,
                DfmBlockEntities.ELECTRIC_FURNACE.get(), ElectricFurnaceRenderer.class,
                DfmBlockEntities.MINER_CONTROLLER.get(), MinerRenderer.class, DfmBlockEntities.DIMENSIONAL_TANK.get(), TankRenderer.class);
        // Comparing key sets catches both a missing renderer and an unexpected extra one.
        assertEquals(expected.keySet(), renderers.keySet());
        BlockEntityRendererProvider.Context context = new BlockEntityRendererProvider.Context(new ItemModelResolver());
        // Each provider is actually invoked, so a renderer that throws on construction, or that
        // returns the wrong class, fails here.
        expected.forEach((type, renderer) -> assertInstanceOf(renderer, renderers.get(type).create(context)));
        // Only the two boat entities may have entity renderers from the mod.
        assertEquals(Set.of(DfmWood.BOAT_ENTITY.get(), DfmWood.CHEST_BOAT_ENTITY.get()),
                HOST.registered(EntityRenderersEvent.RegisterRenderers.class).getEntityRenderers().keySet());

        assertEquals(Set.of(GuideBookRenderer.ID, TankItemRenderer.ID),
                HOST.registered(RegisterSpecialModelRendererEvent.class).getRenderers().keySet());

        var particles = HOST.registered(RegisterParticleProvidersEvent.class).getSpriteSets();
        assertEquals(Set.of(DfmParticles.CORRUPTED_BUBBLE.get(), DfmParticles.CORRUPTED_BUBBLE_POP.get(), DfmParticles.CORRUPTED_SPLASH.get(),
                DfmParticles.CORE_FLUX_BASIC.get(), DfmParticles.CORE_FLUX_STABILIZED.get(), DfmParticles.CORRUPTED_LEAVES.get()), particles.keySet());
        // Each particle registration must build a non-null provider from a sprite source that
        // returns null.
        particles.values().forEach(registration -> assertNotNull(registration.create(random -> null)));

        // The count is two plus the models listed by the miner and guide book renderers, so adding
        // a model to either list keeps this assertion in step.
        assertEquals(2 + MinerRenderer.models().size() + GuideBookRenderer.models().size(),
                HOST.registered(ModelEvent.RegisterStandalone.class).getModels().size());
        // Corrupted water registers both its source and flowing fluids, while liquid experience
        // registers one fluid.
        assertEquals(Set.of(DfmFluids.LIQUID_EXPERIENCE.get(), DfmFluids.CORRUPTED_WATER.get(), DfmFluids.FLOWING_CORRUPTED_WATER.get()),
                HOST.registered(RegisterFluidModelsEvent.class).getModels().keySet());
    }

    @Test
    void aRunningCrusherIsDrawnWithItsRollersAndLoopsItsSoundAtItsThemeVolumeUntilItStops() {
        BlockPos pos = Client.spot();
        // Slot 9 is the first main-inventory slot, which firstInventorySlot finds in the open
        // menu, so the 16 ingots are what the first click picks up.
        HOST.player.getInventory().setItem(9, new ItemStack(Items.IRON_INGOT, 16));
        Client.use(pos, DfmBlocks.MECHANICAL_CRUSHER.get().defaultBlockState());
        MechanicalCrusherBlockEntity crusher = (MechanicalCrusherBlockEntity) HOST.server.overworld().getBlockEntity(pos);
        // The finally block closes the screen and removes the crusher even if an assertion fails,
        // so later tests do not start with an open menu or a running machine.
        try {
            // The ingots go in from the cursor; energy comes in as from a cable.
            Client.clickSlot(Client.firstInventorySlot());
            Client.click("gui.prisaro.crusher.input");
            // Each round offers up to 1,000 energy on the south face and ticks once, stopping as
            // soon as the crusher turns ACTIVE. After 40 rounds without that, the assertions below
            // fail.
            for (int i = 0; i < 40 && crusher.machineState() != MachineState.ACTIVE; i++) {
                Host.insert(HOST.server.overworld().getCapability(Capabilities.Energy.BLOCK, pos, Direction.SOUTH), 1_000);
                HOST.tick();
            }
            // The tick's frame drew it through its registered renderer: both rollers, as the standalone models registered.
            assertTrue(MC.levelExtractor.submittedModels().containsAll(
                    List.of(ModelRendering.model(CrusherRenderer.ROLLER_LEFT), ModelRendering.model(CrusherRenderer.ROLLER_RIGHT))));
            // At the default theme volume the loop plays at 1.0.
            assertEquals(1.0F, sound(pos).orElseThrow().getVolume());
            Client.click("gui.prisaro.theme");
            // This lowers the theme volume to 0.9, which the next tick applies to the playing
            // sound.
            Client.click("gui.prisaro.theme.volume"); // the minus button: 90 %
            HOST.tick();
            // The tolerance absorbs float rounding in the volume.
            assertEquals(0.9F, sound(pos).orElseThrow().getVolume(), 1.0E-6);
        } finally {
            Host.closeMenu();
            HOST.server.overworld().setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        }
        // The tick after the block is removed is what lets the client drop the loop.
        HOST.tick();
        assertTrue(sound(pos).isEmpty(), "the loop stops with the machine");
    }

    /** The crusher sound playing at the machine, if any. */
    private static Optional<SoundInstance> sound(BlockPos pos) {
        // A sound matches only by the crusher sound's id at the exact centre of the block: for a
        // crusher at (x, y, z), the sound must sit at (x + 0.5, y + 0.5, z + 0.5).
        return MC.getSoundManager().getPlaying().stream().filter(sound -> sound.getLocation().equals(DfmSounds.CRUSHER_RUNNING.getId())
                && Vec3.atCenterOf(pos).equals(new Vec3(sound.getX(), sound.getY(), sound.getZ()))).findFirst();
    }
}
