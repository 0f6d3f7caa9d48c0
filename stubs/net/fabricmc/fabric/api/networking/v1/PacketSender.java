// Stand-in for Fabric API's packet sender, not Fabric API: only passed along.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
