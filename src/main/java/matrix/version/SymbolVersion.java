/*
 * Holds a fixed table of Data Matrix symbol sizes, each with its data size and error-correction
 * block layout, and finds the entry that matches a symbol's module dimensions. The table is built
 * once into the static VERSIONS array, and each constructor call sums its blocks into
 * totalCodewords. forDimensions scans that array. EcBlocks and EcBlock record how many blocks of
 * each data size share one count of error-correction codewords.
 */
package matrix.version;

import com.google.zxing.FormatException;

public final class SymbolVersion {

  /**
   * Built once when the class loads, with 48 entries: versions 1 to 24 are square and 25 to 48
   * rectangular. forDimensions hands out these shared instances.
   */
  private static final SymbolVersion[] VERSIONS = buildVersions();

  private final int versionNumber;
  private final int symbolWidth;
  private final int symbolHeight;
  private final int dataWidth;
  private final int dataHeight;
  private final EcBlocks ecBlocks;
  private final int totalCodewords;

  private SymbolVersion(int versionNumber,
                        int symbolWidth,
                        int symbolHeight,
                        int dataWidth,
                        int dataHeight,
                        EcBlocks ecBlocks) {
    this.versionNumber = versionNumber;
    this.symbolWidth = symbolWidth;
    this.symbolHeight = symbolHeight;
    this.dataWidth = dataWidth;
    this.dataHeight = dataHeight;
    this.ecBlocks = ecBlocks;

    // Calculate the total number of codewords
    int total = 0;
    // Each block carries its own data codewords plus the shared EC count, so the total is the sum
    // of count * (data + ec). Version 1 gives 1 * (3 + 5) = 8. Version 24 gives 8 * (156 + 62) + 2
    // * (155 + 62) = 1744 + 434 = 2178.
    int ecCodewords = ecBlocks.getEcCodewordsPerBlock();
    for (EcBlock ecBlock : ecBlocks.getBlocks()) {
      total += ecBlock.getCount() * (ecBlock.getDataCodewords() + ecCodewords);
    }
    this.totalCodewords = total;
  }

  public int getDataHeight() {
    return dataHeight;
  }

  public int getDataWidth() {
    return dataWidth;
  }

  public EcBlocks getEcBlocks() {
    return ecBlocks;
  }

  public int getSymbolHeight() {
    return symbolHeight;
  }

  public int getSymbolWidth() {
    return symbolWidth;
  }

  public int getTotalCodewords() {
    return totalCodewords;
  }

  /**
   * <p>Deduces version information from Data Matrix dimensions.</p>
   *
   * @param numRows Number of rows in modules
   * @param numColumns Number of columns in modules
   * @return Version for a Data Matrix Code of those dimensions
   * @throws FormatException if dimensions do not correspond to a valid Data Matrix size
   */
  public static SymbolVersion forDimensions(int numRows, int numColumns) throws FormatException {
    // Every size in the table is even, so an odd row or column count throws at once, the same
    // result the scan would reach.
    if ((numRows & 0x01) != 0 || (numColumns & 0x01) != 0) {
      throw FormatException.getFormatInstance();
    }
    for (SymbolVersion version : VERSIONS) {
      // Rows are compared with symbolWidth and columns with symbolHeight, so order matters for
      // rectangular sizes: (8, 18) returns version 25 while (18, 8) throws. No two entries share a
      // size pair, so at most one can match.
      if (version.symbolWidth == numRows && version.symbolHeight == numColumns) {
        return version;
      }
    }
    throw FormatException.getFormatInstance();
  }

  public int getVersionNumber() {
    return versionNumber;
  }

  @Override
  public String toString() {
    // Prints just the number, for example "25".
    return String.valueOf(versionNumber);
  }

  private static SymbolVersion[] buildVersions() {
    // Arguments are the version number, symbol width and height, data width and height, then the
    // EC codewords per block and its blocks as (count, data codewords). Only version 24 has two
    // block groups; for 10 x 10 the data size is 8 x 8.
    return new SymbolVersion[]{
        new SymbolVersion(1, 10, 10, 8, 8, new EcBlocks(5, new EcBlock(1, 3))),
        new SymbolVersion(2, 12, 12, 10, 10, new EcBlocks(7, new EcBlock(1, 5))),
        new SymbolVersion(3, 14, 14, 12, 12, new EcBlocks(10, new EcBlock(1, 8))),
        new SymbolVersion(4, 16, 16, 14, 14, new EcBlocks(12, new EcBlock(1, 12))),
        new SymbolVersion(5, 18, 18, 16, 16, new EcBlocks(14, new EcBlock(1, 18))),
        new SymbolVersion(6, 20, 20, 18, 18, new EcBlocks(18, new EcBlock(1, 22))),
        new SymbolVersion(7, 22, 22, 20, 20, new EcBlocks(20, new EcBlock(1, 30))),
        new SymbolVersion(8, 24, 24, 22, 22, new EcBlocks(24, new EcBlock(1, 36))),
        new SymbolVersion(9, 26, 26, 24, 24, new EcBlocks(28, new EcBlock(1, 44))),
        new SymbolVersion(10, 32, 32, 14, 14, new EcBlocks(36, new EcBlock(1, 62))),
        new SymbolVersion(11, 36, 36, 16, 16, new EcBlocks(42, new EcBlock(1, 86))),
        new SymbolVersion(12, 40, 40, 18, 18, new EcBlocks(48, new EcBlock(1, 114))),
        new SymbolVersion(13, 44, 44, 20, 20, new EcBlocks(56, new EcBlock(1, 144))),
        new SymbolVersion(14, 48, 48, 22, 22, new EcBlocks(68, new EcBlock(1, 174))),
        new SymbolVersion(15, 52, 52, 24, 24, new EcBlocks(42, new EcBlock(2, 102))),
        new SymbolVersion(16, 64, 64, 14, 14, new EcBlocks(56, new EcBlock(2, 140))),
        new SymbolVersion(17, 72, 72, 16, 16, new EcBlocks(36, new EcBlock(4, 92))),
        new SymbolVersion(18, 80, 80, 18, 18, new EcBlocks(48, new EcBlock(4, 114))),
        new SymbolVersion(19, 88, 88, 20, 20, new EcBlocks(56, new EcBlock(4, 144))),
        new SymbolVersion(20, 96, 96, 22, 22, new EcBlocks(68, new EcBlock(4, 174))),
        new SymbolVersion(21, 104, 104, 24, 24, new EcBlocks(56, new EcBlock(6, 136))),
        new SymbolVersion(22, 120, 120, 18, 18, new EcBlocks(68, new EcBlock(6, 175))),
        new SymbolVersion(23, 132, 132, 20, 20, new EcBlocks(62, new EcBlock(8, 163))),
        new SymbolVersion(24, 144, 144, 22, 22, new EcBlocks(62, new EcBlock(8, 156),
            new EcBlock(2, 155))),
        new SymbolVersion(25, 8, 18, 6, 16, new EcBlocks(7, new EcBlock(1, 5))),
        new SymbolVersion(26, 8, 32, 6, 14, new EcBlocks(11, new EcBlock(1, 10))),
        new SymbolVersion(27, 12, 26, 10, 24, new EcBlocks(14, new EcBlock(1, 16))),
        new SymbolVersion(28, 12, 36, 10, 16, new EcBlocks(18, new EcBlock(1, 22))),
        new SymbolVersion(29, 16, 36, 14, 16, new EcBlocks(24, new EcBlock(1, 32))),
        new SymbolVersion(30, 16, 48, 14, 22, new EcBlocks(28, new EcBlock(1, 49))),
        new SymbolVersion(31, 8, 48, 6, 22, new EcBlocks(15, new EcBlock(1, 18))),
        new SymbolVersion(32, 8, 64, 6, 14, new EcBlocks(18, new EcBlock(1, 24))),
        new SymbolVersion(33, 8, 80, 6, 18, new EcBlocks(22, new EcBlock(1, 32))),
        new SymbolVersion(34, 8, 96, 6, 22, new EcBlocks(28, new EcBlock(1, 38))),
        new SymbolVersion(35, 8, 120, 6, 18, new EcBlocks(32, new EcBlock(1, 49))),
        new SymbolVersion(36, 8, 144, 6, 22, new EcBlocks(36, new EcBlock(1, 63))),
        new SymbolVersion(37, 12, 64, 10, 14, new EcBlocks(27, new EcBlock(1, 43))),
        new SymbolVersion(38, 12, 88, 10, 20, new EcBlocks(36, new EcBlock(1, 64))),
        new SymbolVersion(39, 16, 64, 14, 14, new EcBlocks(36, new EcBlock(1, 62))),
        new SymbolVersion(40, 20, 36, 18, 16, new EcBlocks(28, new EcBlock(1, 44))),
        new SymbolVersion(41, 20, 44, 18, 20, new EcBlocks(34, new EcBlock(1, 56))),
        new SymbolVersion(42, 20, 64, 18, 14, new EcBlocks(42, new EcBlock(1, 84))),
        new SymbolVersion(43, 22, 48, 20, 22, new EcBlocks(38, new EcBlock(1, 72))),
        new SymbolVersion(44, 24, 48, 22, 22, new EcBlocks(41, new EcBlock(1, 80))),
        new SymbolVersion(45, 24, 64, 22, 14, new EcBlocks(46, new EcBlock(1, 108))),
        new SymbolVersion(46, 26, 40, 24, 18, new EcBlocks(38, new EcBlock(1, 70))),
        new SymbolVersion(47, 26, 48, 24, 22, new EcBlocks(42, new EcBlock(1, 90))),
        new SymbolVersion(48, 26, 64, 24, 14, new EcBlocks(50, new EcBlock(1, 118)))
    };
  }

  /**
   * One error-correction codeword count shared by one or two groups of blocks. The two
   * constructors cover exactly those two cases.
   */
  public static final class EcBlocks {
    public final int ecCodewordsPerBlock;
    public final EcBlock[] blocks;

    EcBlocks(int ecCodewordsPerBlock, EcBlock ecBlock) {
      this.ecCodewordsPerBlock = ecCodewordsPerBlock;
      blocks = new EcBlock[]{ecBlock};
    }

    EcBlocks(int ecCodewordsPerBlock, EcBlock ecBlock1, EcBlock ecBlock2) {
      this.ecCodewordsPerBlock = ecCodewordsPerBlock;
      blocks = new EcBlock[]{ecBlock1, ecBlock2};
    }

    public int getEcCodewordsPerBlock() {
      return ecCodewordsPerBlock;
    }

    /**
     * Package-private; it returns the held array itself, which the SymbolVersion constructor
     * iterates to sum codewords.
     */
    EcBlock[] getBlocks() {
      return blocks;
    }

  }

  /**
   * <p>Encapsulates the parameters for one error-correction block in one symbol version.
   * This includes the number of data codewords, and the number of times a block with these
   * parameters is used consecutively in the Data Matrix code version's format.</p>
   */
  public static final class EcBlock {
    /**
     * The number of consecutive blocks with this data size; version 21 has 6 blocks of 136 data
     * codewords each.
     */
    public final int count;
    public final int dataCodewords;

    EcBlock(int count, int dataCodewords) {
      this.count = count;
      this.dataCodewords = dataCodewords;
    }

    public int getCount() {
      return count;
    }

    public int getDataCodewords() {
      return dataCodewords;
    }

  }
}
