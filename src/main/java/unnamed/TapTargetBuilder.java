/*
 * Collects a prompt's title, description, padding base (radius) and background colour through
 * chained setters. TapTargetPrompt.attachTo reads these package-private fields directly, and unset
 * ones stay null or 0.
 */
package unnamed;

// What a tutorial prompt says, and how it looks.
public class TapTargetBuilder {
    String title;
    String description;
    int radius;
    int color;

    public TapTargetBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public TapTargetBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public TapTargetBuilder setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    public TapTargetBuilder setColor(int color) {
        this.color = color;
        return this;
    }
}
