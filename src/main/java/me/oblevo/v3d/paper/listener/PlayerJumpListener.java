/*
 * Updates a player's MovementState when they jump and when they teleport between worlds. Players
 * with no state in BackgroundTask are skipped.
 */
package me.oblevo.v3d.paper.listener;

import com.destroystokyo.paper.event.player.PlayerJumpEvent;

import me.oblevo.v3d.general.objects.MovementState;
import me.oblevo.v3d.paper.assistance.BackgroundTask;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;

public class PlayerJumpListener implements Listener
{
	@EventHandler
	public void onJump(PlayerJumpEvent event)
	{
		MovementState state = BackgroundTask.getPlayerStates().get(event.getPlayer().getUniqueId());
		if (state == null)
		{
			return;
		}
		// Records the time of the jump for other code that reads the state, then marks the state
		// dirty.
		state.lastJump = System.currentTimeMillis();
		state.markDirty();
	}
	
	@EventHandler
	public void onTeleport(PlayerTeleportEvent event)
	{
		// Worlds are compared by name, so a teleport within the same world leaves the state
		// unchanged.
		if(event.getFrom().getWorld().getName()
				.equals(event.getTo().getWorld().getName()))
		{
			return;
		}
		MovementState state = BackgroundTask.getPlayerStates().get(event.getPlayer().getUniqueId());
		if (state == null)
		{
			return;
		}
		// The player is still in the old world while the event runs.
		state.checkAndResetPermission(event.getPlayer(), event.getTo().getWorld());
	}
}
