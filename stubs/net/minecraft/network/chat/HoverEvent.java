// Stand-in for Minecraft's hover event.
package net.minecraft.network.chat;

public record HoverEvent(Action getAction, Component getValue) {
    public enum Action { SHOW_TEXT }
}
