/**
 * One step of CgPlayer's sequence: parts drawn together for duration draw calls.
 */
final class Pose {
	FramePart[] parts;
	int duration;
}
