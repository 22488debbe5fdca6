package game;

/**
 * One board tile: the slot it belongs in (target), the slot it is in (position), its number and
 * its picture piece.
 */
public class Tile {
    private final Integer target;
    private Integer position;
    private final int value;
    private final String imagePath;

    public Tile(int target, int position, int value, String imagePath) {
        this.target = target;
        this.position = position;
        this.value = value;
        this.imagePath = imagePath;
    }

    public Integer getTarget() {
        return target;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return String.valueOf(value);
    }

    public String getImagePath() {
        return imagePath;
    }
}
