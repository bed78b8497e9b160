/**
 * frame picks the rotation case in CgPlayer.draw, and imageIndex indexes the images CgPlayer
 * loaded.
 */
final class FramePart {
	int positionX;
	int positionY;
	int frame;
	boolean flipX = false;
	boolean flipY = false;
	int imageIndex;
}
