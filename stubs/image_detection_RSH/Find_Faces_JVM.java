// Stand-in for the face-finding library (see README: stubs/): hands the work on to OpenCV.
package image_detection_RSH;

import static org.bytedeco.opencv.global.opencv_imgcodecs.IMREAD_GRAYSCALE;
import static org.bytedeco.opencv.global.opencv_imgcodecs.imdecode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.bytedeco.opencv.opencv_core.Mat;
import org.bytedeco.opencv.opencv_core.RectVector;
import org.bytedeco.opencv.opencv_core.Size;
import org.bytedeco.opencv.opencv_objdetect.CascadeClassifier;

public class Find_Faces_JVM {
	private Mat image;

	/** Decodes an encoded image (JPEG, PNG, ...) into grey levels. */
	public void readImage(InputStream encoded) {
		try (InputStream in = encoded) {
			image = imdecode(new Mat(in.readAllBytes()), IMREAD_GRAYSCALE);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** How many faces the image holds, found with the given cascade. */
	public int findFaces(int minNeighbours, int minFaceSide, InputStream cascade) {
		try (InputStream in = cascade) {
			Path file = Files.createTempFile("cascade", ".xml");
			try {
				Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
				CascadeClassifier classifier = new CascadeClassifier(file.toString());
				RectVector faces = new RectVector();
				classifier.detectMultiScale(image, faces, 1.1, minNeighbours, 0, new Size(minFaceSide, minFaceSide), new Size());
				return (int) faces.size();
			} finally {
				Files.delete(file);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
