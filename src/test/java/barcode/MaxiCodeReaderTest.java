/*
 * Decodes MaxiCode symbols from java.awt images with MaxiCodeReader through ZXing's usual
 * pipeline. bitmap turns the image's packed ARGB pixels into an RGBLuminanceSource, and
 * HybridBinarizer thresholds it into a BinaryBitmap. The reader then either returns a Result or
 * throws NotFoundException.
 */
package barcode;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class MaxiCodeReaderTest {

  private static BinaryBitmap bitmap(BufferedImage image) {
    int w = image.getWidth();
    int h = image.getHeight();
    // Reads all pixels row by row with scan width w, the layout RGBLuminanceSource takes.
    int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
    return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
  }

  /** The symbol stands inside a white margin, so its rectangle starts below the image's top. */
  @Test
  public void decodesSymbolInsideMargin() throws Exception {
    BufferedImage image = ImageIO.read(getClass().getResourceAsStream("maxicode.png"));
    Result result = new MaxiCodeReader().decode(bitmap(image));
    assertEquals("Hello MaxiCode 123", result.getText());
  }

  @Test
  public void blankImageIsNotFound() {
    BufferedImage blank = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
    // Fills the whole image with the graphics' current colour, leaving a uniform image with
    // nothing to find.
    blank.getGraphics().fillRect(0, 0, 120, 120);
    assertThrows(NotFoundException.class, () -> new MaxiCodeReader().decode(bitmap(blank)));
  }
}
