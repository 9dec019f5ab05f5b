/*
 * Checks SymbolVersion.forDimensions against three cases. A 10 by 10 size maps to version 1 with
 * its data width and codeword counts. An 8 by 18 size is found only in that argument order. A size
 * matching no version throws FormatException.
 */
package matrix.version;

import com.google.zxing.FormatException;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class SymbolVersionTest {

  @Test
  public void squareSizeGivesItsVersionAndCodewords() throws FormatException {
    SymbolVersion version = SymbolVersion.forDimensions(10, 10);
    assertEquals(1, version.getVersionNumber());
    assertEquals(8, version.getDataWidth());
    assertEquals(8, version.getTotalCodewords());
    assertEquals(5, version.getEcBlocks().getEcCodewordsPerBlock());
    assertEquals(3, version.getEcBlocks().getBlocks()[0].getDataCodewords());
  }

  @Test
  public void rectangularSizeIsFoundOnlyInItsListedOrientation() throws FormatException {
    assertEquals(25, SymbolVersion.forDimensions(8, 18).getVersionNumber());
    // Swapping the two arguments finds no version, so the lookup compares both sizes in order.
    assertThrows(FormatException.class, () -> SymbolVersion.forDimensions(18, 8));
  }

  @Test
  public void sizeWithNoVersionIsAFormatError() {
    assertThrows(FormatException.class, () -> SymbolVersion.forDimensions(11, 10));
  }
}
