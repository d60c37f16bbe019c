// Stand-in for Minecraft's chat component: literal text with a style.
package net.minecraft.network.chat;

public class Component {
    private final String text;
    private Style style = Style.EMPTY;

    private Component(String text) { this.text = text; }

    public static Component literal(String text) { return new Component(text); }

    public Component withStyle(Style style) {
        this.style = style;
        return this;
    }

    public String getString() { return text; }
    public Style getStyle() { return style; }
}
