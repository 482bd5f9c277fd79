package unnamed;

// Handed to a prompt; the screen moves its tutorial on from the target views' own clicks.
public class TapTargetListener {
}
