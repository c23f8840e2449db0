/*
 * Hands each newly joined player to BackgroundTask so that their movement handling starts as soon
 * as they join.
 */
package me.oblevo.v3d.paper.listener;

import me.oblevo.v3d.paper.assistance.BackgroundTask;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinLeaveListener implements Listener
{
	@EventHandler
    public void onPlayerJoin(PlayerJoinEvent event)
	{
		BackgroundTask.doPlayerMovement(event.getPlayer());
    }
}
