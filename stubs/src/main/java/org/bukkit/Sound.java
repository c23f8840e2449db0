// Stand-in for the Paper 1.21 server: only what V3D calls. Particles and sounds are dropped.
package org.bukkit;

public enum Sound
{
	ITEM_CROSSBOW_SHOOT, ENTITY_PLAYER_ATTACK_KNOCKBACK, ENTITY_ENDERMAN_TELEPORT, BLOCK_STONE_STEP
}
