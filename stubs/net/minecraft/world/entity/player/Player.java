// Stand-in for Minecraft's net.minecraft.world.entity.player.Player (host API), written from the mod's callers.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueOutput;

/** A player: inventory, abilities, the open menu and the held items. */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private int experiencePoints;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityTypes.PLAYER, level, 20.0F);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
        this.inventoryMenu = new InventoryMenu(inventory);
        this.containerMenu = inventoryMenu;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setSelectedItem(stack);
        else inventory.setItem(Inventory.SLOT_OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    /**
     * Fixed at 4.5 here; Minecraft reads the player's block interaction range attribute, whose
     * default is 4.5.
     */
    public double blockInteractionRange() {
        return 4.5;
    }

    /**
     * Ignores pos, side and stack, unlike Minecraft, which also allows the adventure-mode
     * placement the stack permits.
     */
    public boolean mayUseItemAt(BlockPos pos, Direction side, ItemStack stack) {
        return abilities.mayBuild;
    }

    /** A message over the hotbar; the stand-in shows none. */
    public void sendOverlayMessage(Component message) {
    }

    /**
     * Only adds to a total here; Minecraft also updates the level, the progress and the score.
     */
    public void giveExperiencePoints(int points) {
        experiencePoints += points;
    }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    /** Drops the stack as an item entity at the player's eyes. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        // throwRandomly is ignored, so the entity gets no throw motion or spread.
        if (stack.isEmpty() || level().isClientSide()) return null;
        ItemEntity entity = new ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack);
        level().addFreshEntity(entity);
        return entity;
    }

    public ItemEntity drop(ItemStack stack, boolean throwRandomly, Prediction prediction) {
        return drop(stack, throwRandomly);
    }

    @Override
    protected boolean isInvulnerableTo(DamageSource source) {
        return abilities.invulnerable;
    }

    @Override
    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.store("XpTotal", Codec.INT, experiencePoints);
    }
}
