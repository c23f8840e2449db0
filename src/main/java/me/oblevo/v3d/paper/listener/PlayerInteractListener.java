/*
 * Fires a grappling hook when a player right-clicks air while holding a small amethyst bud. It
 * reads the player's MovementState from BackgroundTask and asks BackgroundTask for a target. A hit
 * is then recorded in that state, which is marked dirty. Players without a state are ignored.
 */
package me.oblevo.v3d.paper.listener;

import me.oblevo.v3d.general.objects.MovementState;
import me.oblevo.v3d.paper.assistance.BackgroundTask;
import me.oblevo.v3d.paper.assistance.BackgroundTask.GrappleTarget;
import me.oblevo.v3d.paper.assistance.BackgroundTask.GrappleType;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class PlayerInteractListener implements Listener
{
	@EventHandler
	public void onGrapplingHook(PlayerInteractEvent event)
	{
		// Only clicks into air count, so clicking a block never fires the hook.
		if(event.getAction() != Action.RIGHT_CLICK_AIR)
		{
			return;
		}
		if(event.getPlayer().getInventory().getItemInMainHand() == null)
		{
			return;
		}
		if(event.getPlayer().getInventory().getItemInMainHand().getType() != Material.SMALL_AMETHYST_BUD)
		{
			return;
		}
		MovementState state = BackgroundTask.getPlayerStates().get(event.getPlayer().getUniqueId());
		if(state == null)
		{
			return;
		}
		long now = System.currentTimeMillis();
		//Nur Grappeln wenn nicht schon am grappeln ist und der Rechtscooldown überschritten wurde.
		if(state.isGrappling || (!state.canGrapple || now - state.lastGrapple < state.grappleCooldown))
		{
			return;		
		}
		GrappleTarget target = BackgroundTask.findGrappleHookTarget(event.getPlayer(), state);
		// Only HOOK targets start a grapple here; a null or other target type ends the attempt
		// with no change.
		if (target == null || target.grappleType() != GrappleType.HOOK)
		{
			return;
		}
		// Setting isGrappling blocks new grapples until it is cleared, and lastGrapple starts the
		// cooldown: with a grappleCooldown of 1000, a click 400 ms later is rejected because 400 <
		// 1000.
		state.isGrappling = true;
		state.grappleTarget = target.target();
		state.lastGrapple = now;

		event.getPlayer().getWorld().spawnParticle(Particle.CRIT, event.getPlayer().getLocation(), 10, 0.3, 0.3, 0.3);
		event.getPlayer().playSound(event.getPlayer().getLocation(), Sound.ITEM_CROSSBOW_SHOOT, SoundCategory.NEUTRAL, 1.0f, 1.0f);
		
		state.markDirty();
		
		// The item is used up only after a grapple has started, so failed attempts cost nothing.
		if(state.USE_GRAPPLEHOOK_ITEM)
		{
			event.getPlayer().getInventory().getItemInMainHand().subtract();
		}
	}
}
