// Stand-in for the face-finding library on Dalvik (see README: stubs/): OpenCV decodes the
// image there too, so it shares the JVM finder's work.
package image_detection_RSH;

public class Find_Faces_Android extends Find_Faces_JVM {
}
