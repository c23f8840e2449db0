/*
 * Converts between the Bukkit Player and the server's internal EntityPlayer in both directions.
 */
package me.oblevo.v3d.paper.handler;

import net.minecraft.server.level.EntityPlayer;

import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class NMSHandler
{
	public static Player getBukkitPlayer(EntityPlayer nmsPlayer)
	{
		return nmsPlayer.getBukkitEntity();
	}
	
	public static EntityPlayer getNMSPlayer(Player player)
	{
		// The cast assumes the server's CraftPlayer implementation; any other Player type throws
		// ClassCastException.
		return ((CraftPlayer) player).getHandle();
	}
}
