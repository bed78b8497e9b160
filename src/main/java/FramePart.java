/**
 * rotation turns the part by 90, 180 or 270 degrees for 1, 2 or 3 in CgPlayer.draw, and
 * imageIndex indexes the images CgPlayer loaded.
 */
final class FramePart {
	int positionX;
	int positionY;
	int rotation;
	boolean flipX = false;
	boolean flipY = false;
	int imageIndex;
}
