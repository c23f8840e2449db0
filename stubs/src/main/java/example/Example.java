// The example start: the stand-in server enables V3D from plugin.yml, one player with V3D's
// permissions joins, jumps off the ground, double-jumps and dashes, and the velocity is printed.
package example;

import java.io.File;

import com.destroystokyo.paper.event.player.PlayerJumpEvent;

import net.minecraft.world.entity.player.Input;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.util.Vector;

public class Example
{
	public static void main(String[] args) throws Exception
	{
		Server server = new Server(new File("target/plugins"));
		server.enablePlugin();
		World world = new World("world");
		CraftPlayer player = new CraftPlayer(new Location(world, 0.5, 64, 0.5), "vector3d.doublejump",
				"vector3d.dash", "vector3d.wallrun", "vector3d.wallclimb", "vector3d.wallslide", "vector3d.airslam",
				"vector3d.grapplehook");
		server.join(player);
		server.tick(41);
		// The server's own part of a jump off the ground
		player.setVelocity(new Vector(0, 0.42, 0));
		player.getHandle().bb = false;
		server.getPluginManager().callEvent(new PlayerJumpEvent(player));
		System.out.println("ground jump: " + velocity(player));
		Thread.sleep(200);
		player.getHandle().setInput(new Input(false, false, false, false, true, false, false));
		server.tick(2);
		System.out.println("double jump: " + velocity(player));
		player.getHandle().setInput(new Input(false, false, false, false, false, false, true));
		server.tick(2);
		System.out.println("dash:        " + velocity(player));
	}

	private static String velocity(CraftPlayer player)
	{
		return String.format("(%.2f, %.2f, %.2f)", player.getVelocity().getX(), player.getVelocity().getY(),
				player.getVelocity().getZ());
	}
}
