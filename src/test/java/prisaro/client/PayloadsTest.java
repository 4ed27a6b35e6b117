/*
 * Checks that the miner and config-override payloads reach their client handlers, by running the
 * server side and watching what happens on the client. The first test swaps MC.level for a level
 * that records electric sparks, then forms a miner. It then uses a lone terminal and counts the
 * ghost geometry submitted when the render events are posted. The second test sends overrides to
 * all players and detaches the current server, so that the values the client received are the ones
 * read. MC.level and the current server are restored in finally blocks, because later tests rely
 * on them.
 */
package prisaro.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static prisaro.client.Client.HOST;
import static prisaro.client.Client.MC;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import prisaro.DfmConfig;
import prisaro.Host;
import prisaro.miner.MinerStructure;
import prisaro.network.ConfigOverridesPayload;
import prisaro.registry.DfmBlocks;

/** C7: the miner formation, miner assembly and config override payloads reach their client handlers (menu sync: C1). */
class PayloadsTest {
    @Test
    void minerPayloadsSparkTheFormedPartsAndHighlightTheMissingOnes() {
        // The client's level, seen by the host's particle engine.
        List<Vec3> sparks = new ArrayList<>();
        // The real client level is kept here so the finally block can put it back.
        ClientLevel level = MC.level;
        // The anonymous level records the position of each electric spark and drops every other
        // particle.
        MC.level = new ClientLevel(HOST.server.overworld()) {
            @Override
            public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
                if (particle == ParticleTypes.ELECTRIC_SPARK) sparks.add(new Vec3(x, y, z));
            }
        };
        try {
            BlockPos terminal = Client.spot().above(2);
            Host.miner(HOST.server.overworld(), terminal);
            // Positions of every member of the layout facing south around the terminal.
            List<BlockPos> parts = MinerStructure.layout(terminal, Direction.SOUTH).members().stream().map(MinerStructure.Member::pos).toList();
            // Each member gets six sparks, so a layout of 10 members would give 60.
            assertEquals(parts.size() * 6, sparks.size());
            // Inflating by 1.0E-6 also counts sparks that lie exactly on a block face.
            assertTrue(sparks.stream().allMatch(spark -> parts.stream().anyMatch(part -> new AABB(part).inflate(1.0E-6).contains(spark))));
        } finally {
            MC.level = level;
        }

        // Using a lone terminal shows the parts still missing, drawn each frame as ghosts.
        BlockPos terminal = Client.spot().above(2);
        HOST.server.overworld().setBlockAndUpdate(terminal, DfmBlocks.MINER_TERMINAL.get().defaultBlockState());
        // The server's player uses a terminal with no parts around it, which is expected to send
        // the payload that lists the missing parts.
        HOST.server.overworld().getBlockState(terminal).useWithoutItem(HOST.server.overworld(), HOST.player,
                new BlockHitResult(Vec3.atCenterOf(terminal), Direction.UP, terminal, false));
        int[] ghosts = {0};
        // The events are posted in frame order: first extract, then submit.
        NeoForge.EVENT_BUS.post(new ExtractLevelRenderStateEvent(new Camera(Vec3.ZERO)));
        // This collector only counts custom geometry. Block models and outlines are ignored.
        NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(new PoseStack(), new SubmitNodeCollector() {
            @Override
            public void submitMultiLayerBlockModel(PoseStack pose, List<BlockStateModelPart> models, boolean translucent, int[] tints,
                    int light, int overlay, int outline) {
            }

            @Override
            public void submitCustomGeometry(PoseStack pose, RenderType renderType, CustomGeometryRenderer renderer) {
                ghosts[0]++;
            }

            @Override
            public void submitShapeOutline(PoseStack pose, VoxelShape shape, RenderType renderType, int argb, float width, boolean throughWalls) {
            }
        }));
        // There is one ghost per member except the terminal, which is already placed.
        assertEquals(MinerStructure.layout(terminal, Direction.SOUTH).members().size() - 1, ghosts[0]);
    }

    @Test
    void configOverridesFromTheServerAreTheClientsValuesAndLeaveWithIt() {
        String key = "crusher.energyPerOperation";
        DfmConfig.setOverrides(Map.of(key, 30_000L)); // as a server script does
        try {
            ConfigOverridesPayload.sendToAll();
        } finally {
            // The overrides are cleared right after sending, so the values read below come only
            // from the payload.
            DfmConfig.setOverrides(Map.of());
        }
        // The values received count where no server runs in the game, as on a multiplayer client.
        ServerLifecycleHooks.setCurrentServer(null);
        try {
            assertEquals(Set.of(key), DfmConfig.scriptedKeys());
            assertEquals(30_000L, DfmConfig.effectiveValues().get(key));
            // Logging out drops the received values, so the key falls back to the configured
            // 20000.
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            assertEquals(Set.of(), DfmConfig.scriptedKeys());
            assertEquals(20_000L, DfmConfig.effectiveValues().get(key));
        } finally {
            ServerLifecycleHooks.setCurrentServer(HOST.server);
        }
    }
}
