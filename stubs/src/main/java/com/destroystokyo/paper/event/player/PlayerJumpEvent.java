// Stand-in for the Paper 1.21 server: only what V3D calls. Fired for a jump off the ground.
package com.destroystokyo.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class PlayerJumpEvent extends PlayerEvent
{
	/**
	 * Paper's constructor also takes from and to locations.
	 */
	public PlayerJumpEvent(Player player)
	{
		super(player);
	}
}
