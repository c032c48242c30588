// Stand-in for Minecraft 1.21.1 (net.minecraft), for running the mod here; not the real game.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    /** This part's own text, without its siblings. */
    String getText();

    Style getStyle();

    List<Component> getSiblings();

    /** All text, depth first. */
    default String getString() {
        StringBuilder out = new StringBuilder(getText());
        for (Component sibling : getSiblings()) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    default MutableComponent copy() {
        MutableComponent copy = new MutableComponent(getText()).setStyle(getStyle());
        for (Component sibling : getSiblings()) {
            copy.append(sibling.copy());
        }
        return copy;
    }

    /** One literal part per piece of text, each with the style it shows in. */
    default List<Component> toFlatList() {
        List<Component> parts = new ArrayList<>();
        flatten(this, Style.EMPTY, parts);
        return parts;
    }

    private static void flatten(Component component, Style parent, List<Component> parts) {
        Style style = component.getStyle().applyTo(parent);
        if (!component.getText().isEmpty()) {
            parts.add(literal(component.getText()).setStyle(style));
        }
        for (Component sibling : component.getSiblings()) {
            flatten(sibling, style, parts);
        }
    }
}
