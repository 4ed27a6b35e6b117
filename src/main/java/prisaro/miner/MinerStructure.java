/*
 * Computes and verifies the block footprint of a miner multiblock, anchored at its terminal block.
 * layout turns the terminal position and its horizontal facing into a core position, then into one
 * Member per MinerLayout base slot, each placed relative to that core. check reads the terminal's
 * facing from the world, builds that layout and compares each member position with the block its
 * part expects, stopping at the first problem. The resulting structure is then used to test
 * membership, to detect formed members and to set or clear the formed flag on the blocks that
 * match.
 */
package prisaro.miner;

import prisaro.content.DfmStateProperties;
import prisaro.registry.DfmBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public record MinerStructure(BlockPos terminal, Direction front, BlockPos core, List<Member> members) {

        /**
         * Maps a facing to a layout front; UP and DOWN land in the default branch and map to
         * SOUTH, the same as SOUTH itself.
         */
        public static MinerLayout.Front toFront(Direction facing) {
                return switch (facing) {
                        case NORTH -> MinerLayout.Front.NORTH;
                        case EAST -> MinerLayout.Front.EAST;
                        case WEST -> MinerLayout.Front.WEST;
                        default -> MinerLayout.Front.SOUTH;
                };
        }

        /**
         * The switch has no default, so every MinerLayout.Part constant needs a branch here or the
         * switch expression stops compiling.
         */
        public static Block blockFor(MinerLayout.Part part) {
                return switch (part) {
                        case STEEL_CHASSIS -> DfmBlocks.STEEL_CHASSIS.get();
                        case VENTILATION_UNIT -> DfmBlocks.VENTILATION_UNIT.get();
                        case REINFORCED_STRUCTURAL_GLASS -> DfmBlocks.REINFORCED_STRUCTURAL_GLASS.get();
                        case DIMENSIONAL_PORT -> DfmBlocks.DIMENSIONAL_PORT.get();
                        case QUANTUM_CORE -> DfmBlocks.QUANTUM_CORE.get();
                        case MINER_TERMINAL -> DfmBlocks.MINER_TERMINAL.get();
                };
        }

        public static MinerStructure layout(BlockPos terminal, Direction facing) {
                MinerLayout.Front front = toFront(facing);
                // The core is placed relative to the terminal by an x, y, z offset given as three
                // ints, and every member is then placed relative to the core, not to the terminal.
                int[] core = MinerLayout.coreFromTerminal(front);
                BlockPos corePos = terminal.offset(core[0], core[1], core[2]);

                // Presized for 27 entries; the real count is however many base slots MinerLayout
                // lists.
                List<Member> members = new ArrayList<>(27);
                for (MinerLayout.Slot slot : MinerLayout.BASE_SLOTS) {
                        int[] offset = MinerLayout.offsetFromCore(slot, front);
                        members.add(new Member(corePos.offset(offset[0], offset[1], offset[2]), slot));
                }
                // List.copyOf makes the member list unmodifiable, and the record keeps the
                // original Direction rather than the mapped Front.
                return new MinerStructure(terminal, facing, corePos, List.copyOf(members));
        }

        /**
         * Completeness check over already-loaded blocks (never loads chunks or scans the world).
         * Returns the layout on success, otherwise the first non-conforming position and what is
         * expected there.
         */
        public static Check check(Level level, BlockPos terminalPos) {
                BlockState terminal = level.getBlockState(terminalPos);
                if (!terminal.is(DfmBlocks.MINER_TERMINAL.get())) {
                        // Without a terminal there is no facing to build a layout from, so the
                        // terminal position itself is reported, with MINER_TERMINAL as the
                        // expected part.
                        return new Check(Optional.empty(), terminalPos, MinerLayout.Part.MINER_TERMINAL);
                }
                MinerStructure structure = layout(terminalPos, terminal.getValue(BlockStateProperties.HORIZONTAL_FACING));
                for (Member member : structure.members) {
                        // An unloaded member is reported exactly like a wrong block, so a
                        // structure that reaches into an unloaded chunk reads as incomplete
                        // instead of forcing that chunk to load.
                        if (!level.isLoaded(member.pos())) {
                                return new Check(Optional.empty(), member.pos(), member.slot().part());
                        }
                        BlockState state = level.getBlockState(member.pos());
                        if (!state.is(blockFor(member.slot().part()))) {
                                return new Check(Optional.empty(), member.pos(), member.slot().part());
                        }
                }
                // On success both mismatch and expected are null, so callers must test the
                // Optional before reading them.
                return new Check(Optional.of(structure), null, null);
        }

        /**
         * Unlike check, this reads member positions without testing whether they are loaded;
         * blocks that lack the FORMED property count as not formed.
         */
        public boolean anyMemberFormed(Level level) {
                for (Member member : members) {
                        BlockState state = level.getBlockState(member.pos());
                        if (state.hasProperty(DfmStateProperties.FORMED) && state.getValue(DfmStateProperties.FORMED)) {
                                return true;
                        }
                }
                return false;
        }

        /**
         * Linear scan over the members; both this and member stop at the first position that
         * matches.
         */
        public boolean contains(BlockPos pos) {
                for (Member member : members) {
                        if (member.pos().equals(pos)) {
                                return true;
                        }
                }
                return false;
        }

        public Optional<Member> member(BlockPos pos) {
                for (Member member : members) {
                        if (member.pos().equals(pos)) {
                                return Optional.of(member);
                        }
                }
                return Optional.empty();
        }

        /** Sets the formed flag on every member that still holds its expected block. */
        public void setFormed(Level level, boolean formed) {
                for (Member member : members) {
                        BlockState state = level.getBlockState(member.pos());
                        // Members replaced by some other block are left alone, and setBlock is
                        // skipped when the flag already has the requested value, so repeated calls
                        // cause no extra block updates.
                        if (state.is(blockFor(member.slot().part())) && state.hasProperty(DfmStateProperties.FORMED)) {
                                if (state.getValue(DfmStateProperties.FORMED) != formed) {
                                        level.setBlock(member.pos(), state.setValue(DfmStateProperties.FORMED, formed), Block.UPDATE_ALL);
                                }
                        }
                }
        }

        public record Member(BlockPos pos, MinerLayout.Slot slot) {
        }

        public record Check(Optional<MinerStructure> structure, BlockPos mismatch, MinerLayout.Part expected) {
        }
}
