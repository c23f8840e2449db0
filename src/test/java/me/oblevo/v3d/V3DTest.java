/*
 * Each test enables V3D through Server.enablePlugin, with or without its own config.yml in a fresh
 * temporary plugins folder. It joins players with the permissions it needs, sets keys, blocks,
 * velocity and MovementState fields directly, and checks velocity or state after ticks.
 * MovementState comes from BackgroundTask's static map by UUID, so a test reads and writes the
 * same object the plug-in changes. Where a cooldown has to run out, the tests sleep 200 ms, since
 * ticks alone do not end it.
 */
package me.oblevo.v3d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import com.destroystokyo.paper.event.player.PlayerJumpEvent;

import me.oblevo.v3d.general.objects.MovementState;
import me.oblevo.v3d.paper.assistance.BackgroundTask;

import net.minecraft.world.entity.player.Input;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives V3D as the server does: the stand-in server enables it from plugin.yml, players join in
 * the air at (0.5, 10, 0.5) looking along +Z, press keys and ticks run.
 */
class V3DTest
{
	@TempDir
	File plugins;
	Server server;
	/**
	 * The name matters: permissionsWorldsAndLimits whitelists "world" for double jumps and leaves
	 * "nether" off.
	 */
	World world = new World("world");

	/**
	 * Keys the given text leaves out, such as everything but ItemCost in
	 * grappleUsesUpItemWithItemCost, still come from the bundled defaults.
	 */
	void enable(String config) throws Exception
	{
		if(config != null)
		{
			// Files.writeString does not create missing folders, and the folder name must match
			// the name in plugin.yml.
			new File(plugins, "V3D").mkdirs();
			Files.writeString(new File(plugins, "V3D/config.yml").toPath(), config);
		}
		// The server is built only after the file is in place, since onEnable reads config.yml at
		// once.
		server = new Server(plugins);
		server.enablePlugin();
	}

	/** Joins a player in the air and runs the movement ticks up to the first that acts. */
	CraftPlayer join(String... permissions)
	{
		CraftPlayer player = new CraftPlayer(new Location(world, 0.5, 10, 0.5), permissions);
		// bb is the on-ground flag; clearing it makes the player airborne from the first tick.
		player.getHandle().bb = false;
		server.join(player);
		// joinStartsTimersAndLeaveDropsState shows nothing happens in the first 40 ticks; the
		// first effect comes on the 41st.
		server.tick(41);
		return player;
	}

	MovementState state(CraftPlayer player)
	{
		return BackgroundTask.getPlayerStates().get(player.getUniqueId());
	}

	/** Keys: W, S, A, D, J (jump), C (sneak), R (sprint); one tick runs. */
	Vector press(CraftPlayer player, String keys)
	{
		// Input takes forward, back, left, right, jump, sneak and sprint in that order. The keys
		// stay set after this tick, so later server.tick calls keep holding them until the next
		// press.
		player.getHandle().setInput(new Input(keys.contains("W"), keys.contains("S"), keys.contains("A"),
				keys.contains("D"), keys.contains("J"), keys.contains("C"), keys.contains("R")));
		server.tick(1);
		return player.getVelocity();
	}

	void assertVelocity(double x, double y, double z, Vector velocity)
	{
		assertEquals(x, velocity.getX(), 1e-9);
		assertEquals(y, velocity.getY(), 1e-9);
		assertEquals(z, velocity.getZ(), 1e-9);
	}

	@Test
	void startWritesConfigAndRegistersListeners() throws Exception
	{
		enable(null);
		assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()),
				Files.readString(new File(plugins, "V3D/config.yml").toPath()));
		CraftPlayer player = join("vector3d.doublejump");
		// lastJump only changes if the jump listener was registered.
		server.getPluginManager().callEvent(new PlayerJumpEvent(player));
		assertTrue(state(player).lastJump > 0);
	}

	@Test
	void joinStartsTimersAndLeaveDropsState() throws Exception
	{
		enable(null);
		// Built by hand rather than with join, so that jump is already held when the join event
		// fires.
		CraftPlayer player = new CraftPlayer(new Location(world, 0.5, 10, 0.5), "vector3d.doublejump", "vector3d.dash");
		player.getHandle().bb = false;
		player.getHandle().setInput(new Input(false, false, false, false, true, false, false));
		server.join(player);
		MovementState state = state(player);
		server.tick(40);
		assertVelocity(0, 0, 0, player.getVelocity());
		server.tick(1);
		assertVelocity(0, 0.63, 0, player.getVelocity());

		// canDash stays true until the 6000th tick after the join (41 + 5958 + 1), when the
		// removed permission is picked up.
		player.setPermission("vector3d.dash", false);
		server.tick(5 * 1200 - 42);
		assertTrue(state.canDash);
		server.tick(1);
		assertFalse(state.canDash);

		// In creative mode, with a jump left and jump still held, 300 ticks give no double jump.
		player.setGameMode(GameMode.CREATIVE);
		player.setVelocity(new Vector(0, 0, 0));
		state.jumpsLeft = 1;
		server.tick(300);
		assertVelocity(0, 0, 0, player.getVelocity());

		// Quitting only takes the player offline; the state is gone after the next tick, and a new
		// join builds a new MovementState.
		server.quit(player);
		server.tick(1);
		assertNull(state(player));
		server.join(player);
		assertNotSame(state, state(player));
	}

	@Test
	void permissionsWorldsAndLimits() throws Exception
	{
		// Only "held;4" is a well-formed entry for a permission this player has. The others name a
		// permission the player lacks, have no number or two, are not numbers, overflow an int, or
		// are zero or negative. The limit must still come out as 4.
		enable("DoubleJump:\n  IsAlwaysOn: false\n  WhitelistWorlds: [world]\n  Amount: [\"held;4\", \"other;9\", \"held\","
				+ " \"held;5;6\", \"held;x\", \"held;99999999999\", \"held;0\", \"held;-7\"]\n");
		CraftPlayer player = join("vector3d.doublejump", "held", "vector3d.dash");
		MovementState state = state(player);
		assertEquals(4, state.MAX_DOUBLE_JUMPS);
		// A dash permission without a number gives one dash; without vector3d.wallrun, wall
		// running stays off.
		assertEquals(1, state.MAX_DASHES);
		assertTrue(state.canJump && state.canDash && !state.canWallrun);

		// Server.teleport fires the event before moving the player, so V3D must judge by the
		// event's target. "nether" is off the whitelist, so double jumps stop while dashes stay
		// on.
		server.teleport(player, new Location(new World("nether"), 0.5, 10, 0.5));
		assertFalse(state.canJump);
		assertTrue(state.canDash);
		server.teleport(player, new Location(world, 0.5, 10, 0.5));
		assertTrue(state.canJump);
	}

	@Test
	void doubleJump() throws Exception
	{
		enable(null);
		CraftPlayer player = join("vector3d.doublejump");
		// Jump Boost at amplifier 1 makes the double jump 0.83, 0.2 above the 0.63 seen without
		// it.
		player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, 100, 1));
		server.getPluginManager().callEvent(new PlayerJumpEvent(player));
		server.tick(1);
		assertVelocity(0, 0, 0, press(player, "J"));
		Thread.sleep(200);
		assertVelocity(0, 0.83, 0, press(player, "J"));
		// This one double jump uses up the only jump, so the last press does nothing.
		assertEquals(0, state(player).jumpsLeft);

		player.setVelocity(new Vector(0, 0, 0));
		Thread.sleep(200);
		server.tick(1);
		assertVelocity(0, 0, 0, press(player, "J"));
	}

	@Test
	void dash() throws Exception
	{
		enable(null);
		CraftPlayer player = join("vector3d.dash", "vector3d.dash.3");
		player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, 100, 0));
		player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 0));
		// Set by hand, so the test decides how many dashes remain despite vector3d.dash.3.
		state(player).dashesLeft = 2;
		server.tick(1);
		// With Speed and Jump Boost at amplifier 0, a dash while looking along +Z gives (0, 0.1,
		// 1.7).
		assertVelocity(0, 0.1, 1.7, press(player, "R"));
		player.setVelocity(new Vector(0, 0, 0));
		Thread.sleep(200);
		// The tick after a dash is skipped.
		assertVelocity(0, 0, 0, press(player, "R"));
		assertVelocity(0, 0.1, 1.7, press(player, "R"));

		player.setVelocity(new Vector(0, 0, 0));
		state(player).dashesLeft = 1;
		// With a solid block at x -1 beside the player, a dash left and sprint held, no dash comes
		// over these two ticks.
		world.setType(-1, 10, 0, Material.STONE);
		Thread.sleep(200);
		server.tick(1);
		assertVelocity(0, 0, 0, press(player, "R"));
	}

	@Test
	void wallRun() throws Exception
	{
		enable(null);
		CraftPlayer player = join("vector3d.wallrun");
		player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 0));
		world.setType(1, 10, 0, Material.STONE);
		MovementState state = state(player);
		state.jumpsLeft = 0;
		state.wallclimbTicksLeft = 0;
		server.tick(1);
		// The run follows (0, 0.05, 1) scaled to length 0.6: sqrt(1.0025) is 1.00125, so forward
		// is about 0.59925 and up about 0.02996.
		double length = 0.6 / Math.sqrt(1.0025);
		assertVelocity(0, 0.05 * length, length, press(player, "W"));
		// Starting a wall run refills one jump and the ten wall-climb ticks zeroed above.
		assertEquals(1, state.jumpsLeft);
		assertEquals(10, state.wallclimbTicksLeft);
		// The refill skips one tick; 19 ticks of wall running remain.
		server.tick(20);
		assertEquals(0, state.wallrunTicksLeft);
		player.setVelocity(new Vector(0, 0, 0));
		assertVelocity(0, 0, 0, press(player, "W"));
	}

	@Test
	void wallJump() throws Exception
	{
		enable(null);
		CraftPlayer player = join("vector3d.wallrun");
		world.setType(1, 10, 0, Material.STONE);
		player.setVelocity(new Vector(0.2, -0.3, 0));
		state(player).wallrunTicksLeft = 0;
		state(player).wallclimbTicksLeft = 0;
		// The wall jump keeps the sideways 0.2, replaces the fall with 0.63 up and refills both
		// wall counters.
		assertVelocity(0.2, 0.63, 0, press(player, "J"));
		assertEquals(20, state(player).wallrunTicksLeft);
		assertEquals(10, state(player).wallclimbTicksLeft);
		// Holding jump waits for the jump cooldown, and without the wall-run permission there is none.
		player.setVelocity(new Vector(0, 0, 0));
		assertVelocity(0, 0, 0, press(player, "J"));
		// join() with no arguments grants nothing, so this player gets no jump from the wall
		// either.
		assertVelocity(0, 0, 0, press(join(), "J"));
	}

	@Test
	void wallClimbUntilSpentThenCooldown() throws Exception
	{
		enable(null);
		CraftPlayer player = join("vector3d.wallclimb");
		world.setType(0, 10, 1, Material.STONE);
		assertVelocity(0, 0.25, 0, press(player, "W"));
		// Nine more ticks with forward held spend the rest of the ten climb ticks.
		server.tick(9);
		player.setVelocity(new Vector(0, 0, 0));
		assertVelocity(0, 0, 0, press(player, "W"));

		// Landing refills the ticks, but the cooldown from the last one still holds.
		player.getHandle().bb = true;
		server.tick(2);
		player.getHandle().bb = false;
		server.tick(1);
		assertVelocity(0, 0, 0, press(player, "W"));
		Thread.sleep(200);
		assertVelocity(0, 0.25, 0, press(player, "W"));

		// A ladder is not climbed, although Block.isPassable calls it solid like stone.
		world.setType(0, 10, 1, Material.LADDER);
		player.setVelocity(new Vector(0, 0, 0));
		assertVelocity(0, 0, 0, press(player, "W"));
	}

	@Test
	void wallSlide() throws Exception
	{
		enable(null);
		CraftPlayer player = join("vector3d.wallslide");
		world.setType(1, 10, 0, Material.STONE);
		player.setVelocity(new Vector(0.3, -0.8, 0));
		// Falling at 0.8 against the wall at x 1, the slide clears the sideways speed and slows
		// the fall to 0.1.
		assertVelocity(0, -0.1, 0, press(player, ""));
	}

	@Test
	void airSlam() throws Exception
	{
		enable(null);
		CraftPlayer player = join("vector3d.airslam");
		player.setVelocity(new Vector(0.3, 0.2, 0));
		// Sneaking in the air turns y 0.2 into -0.5 and keeps x. From a fall of 0.6 it goes 0.25
		// further down, giving -0.85.
		assertVelocity(0.3, -0.5, 0, press(player, "C"));
		player.setVelocity(new Vector(0, -0.6, 0));
		assertVelocity(0, -0.85, 0, press(player, "C"));

		player.setVelocity(new Vector(0, 0, 0));
		player.getHandle().setWallCollision(true);
		assertVelocity(0, 0, 0, press(player, "C"));
	}

	CraftPlayer grapple(int budZ, Material block, Material held)
	{
		// The block is placed before the join, one block up, where the eye at 11.62 looks along
		// +Z. It stays for the rest of the test, so later calls see it.
		world.setType(0, 11, budZ, block);
		CraftPlayer player = join("vector3d.grapplehook");
		player.getInventory().setItemInMainHand(new ItemStack(held, 2));
		server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR));
		server.tick(1);
		return player;
	}

	@Test
	void grapplePullsUntilCloseWithCooldown() throws Exception
	{
		enable(null);
		CraftPlayer player = grapple(4, Material.SMALL_AMETHYST_BUD, Material.SMALL_AMETHYST_BUD);
		// (0, 1.62, 4) has a length of about 4.3156; scaled to 1.2, this gives about (0, 0.4505,
		// 1.1122).
		Vector pull = new Vector(0, 1.62, 4).normalize().multiply(1.2);
		assertVelocity(pull.getX(), pull.getY(), pull.getZ(), press(player, ""));
		assertEquals(2, player.getInventory().getItemInMainHand().getAmount());
		// At z 2.5 the player is close enough to the bud at z 4 that the pull ends on the next
		// tick.
		server.teleport(player, new Location(world, 0.5, 10, 2.5));
		server.tick(1);
		assertFalse(state(player).isGrappling);

		server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR));
		assertFalse(state(player).isGrappling);
	}

	@Test
	void grappleCancelledBySneakOrJump() throws Exception
	{
		enable(null);
		CraftPlayer sneaking = grapple(4, Material.SMALL_AMETHYST_BUD, Material.SMALL_AMETHYST_BUD);
		state(sneaking).jumpsLeft = 0;
		server.tick(1);
		press(sneaking, "C");
		assertFalse(state(sneaking).isGrappling);
		// Sneaking ends the grapple and gives back one jump.
		assertEquals(1, state(sneaking).jumpsLeft);

		CraftPlayer jumping = grapple(4, Material.SMALL_AMETHYST_BUD, Material.SMALL_AMETHYST_BUD);
		assertVelocity(0, 0.63, 0, press(jumping, "J"));
		assertFalse(state(jumping).isGrappling);
	}

	@Test
	void grappleNeedsBudInHandAndTargetInReach() throws Exception
	{
		enable(null);
		assertFalse(state(grapple(4, Material.STONE, Material.SMALL_AMETHYST_BUD)).isGrappling);
		// This bud at z 8 lies behind the stone left at z 4 by the previous call.
		assertFalse(state(grapple(8, Material.SMALL_AMETHYST_BUD, Material.SMALL_AMETHYST_BUD)).isGrappling);
		assertFalse(state(grapple(4, Material.SMALL_AMETHYST_BUD, Material.STONE)).isGrappling);
		// A player with no state yet, as after a reload, is passed over.
		CraftPlayer untracked = new CraftPlayer(new Location(world, 0.5, 10, 0.5));
		untracked.getInventory().setItemInMainHand(new ItemStack(Material.SMALL_AMETHYST_BUD, 1));
		server.getPluginManager().callEvent(new PlayerInteractEvent(untracked, Action.RIGHT_CLICK_AIR));
		assertNull(state(untracked));
	}

	@Test
	void grappleUsesUpItemWithItemCost() throws Exception
	{
		enable("GrappleHook:\n  ItemCost:\n    IsActive: true\n");
		CraftPlayer player = grapple(4, Material.SMALL_AMETHYST_BUD, Material.SMALL_AMETHYST_BUD);
		assertTrue(state(player).isGrappling);
		// With the item cost on, one of the two held items is used up.
		assertEquals(1, player.getInventory().getItemInMainHand().getAmount());
	}

	@Test
	void landingRefillsCounters() throws Exception
	{
		enable(null);
		// doublejump.3 makes the refill 3 jumps; landing also sets one dash even without a dash
		// permission.
		CraftPlayer player = join("vector3d.doublejump.3");
		MovementState state = state(player);
		state.jumpsLeft = 0;
		state.dashesLeft = 0;
		state.wallrunTicksLeft = 0;
		state.wallclimbTicksLeft = 0;
		player.getHandle().bb = true;
		server.tick(2);
		assertEquals(3, state.jumpsLeft);
		assertEquals(1, state.dashesLeft);
		assertEquals(20, state.wallrunTicksLeft);
		assertEquals(10, state.wallclimbTicksLeft);
	}
}
