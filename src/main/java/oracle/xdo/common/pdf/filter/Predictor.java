/*
 * Decodes PNG-predicted data as used by PDF stream filters. Each input row is one filter-type byte
 * followed by the encoded row. Rows are decoded in order, each from its own earlier bytes and from
 * the previous decoded row. Predictor values below 10 return a copy of the input.
 */
package oracle.xdo.common.pdf.filter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Predictor 
{
    public Predictor() {
    }
    public static byte[] unfilter(byte[] inbuf, int predictor, int colors, 
                                    int bitPerComponent, int columns, int earlyChange) throws IOException
    {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        
        if (predictor >= 10) 
        {
            //
            // PNG predictor
            //
            if (colors < 0 || bitPerComponent < 0 || columns < 0)
                throw new IOException("Invalid predictor parameters");

            // bpp is the byte distance back to the same byte of the previous pixel, and is at
            // least 1 for pixels smaller than a byte. bytes is the decoded row length. For
            // example, 3 colors, 8 bits and 100 columns give bpp=3 and bytes=300, so each input
            // row takes 301 bytes. Long math keeps the products from overflowing before the range
            // check.
            long bppL = Math.max(1, ((long) colors * bitPerComponent + 7) / 8);
            long bytesL = ((long) colors * bitPerComponent * columns + 7) / 8;
            if (bppL > Integer.MAX_VALUE || bytesL > inbuf.length)
                throw new IOException("Invalid predictor parameters");

            int bpp = (int) bppL;
            int bytes = (int) bytesL;
            int ind = 0;

            byte[] currLine = new byte[bytes];
            // prevLine starts as all zeros, so Up, Average or Paeth on the first row sees a zero
            // row above it.
            byte[] prevLine = new byte[bytes];

            while (ind<inbuf.length)
            {
                // A filter type other than 0 to 4 matches no case and leaves the row as read.
                int filterMethod = inbuf[ind++];

                //copy a line into currLine[]
                int len = Math.min(bytes, inbuf.length - ind);
                // The last row may be short. Its missing bytes are zero-padded for decoding, but
                // only len bytes are written out.
                System.arraycopy(inbuf, ind, currLine, 0, len);
                for (int j = len; j < bytes; j++)
                    currLine[j] = 0;

                //convert line
                switch (filterMethod) 
                {
                    case 0: 	// PNG_NO_FILTER

                        break;
                    case 1: 	// PNG_SUB_FILTER

                        // Ascending order matters because currLine[j2] is already decoded when it
                        // is added. The first bpp bytes have no left neighbour and stay as read.
                        for (int j1=bpp,j2=0; j1<bytes; j1++, j2++) 
                        	currLine[j1] += currLine[j2];

                        break;
                    case 2: 	// PNG_UP_FILTER

                        for (int j=0; j<bytes; j++) 
                        	currLine[j] += prevLine[j];

                        break;
                    case 3: 	// PNG_AVG_FILTER

                        // Values are masked to unsigned before halving. For the first pixel the
                        // left neighbour counts as zero. Byte sums wrap modulo 256.
                        for (int j=0; j<bpp; j++)
                        	currLine[j] += (0xff&prevLine[j])/2;
                        for (int j1=bpp,j2=0; j1<bytes; j1++, j2++) 
                        	currLine[j1] += ((0xff&currLine[j2])+(0xff&prevLine[j1]))/2;

                        break;
                    case 4: 	// PNG_PAETH_FILTER

                        // With no left or upper-left neighbour, Paeth reduces to the byte above,
                        // since a and c are both zero.
                        for (int j=0; j<bpp; j++)
                        	currLine[j] += prevLine[j];
                        for (int j1=bpp,j2=0; j1<bytes; j1++, j2++) 
                        	currLine[j1] += PaethFilter(currLine[j2], prevLine[j1], prevLine[j2]);

                        break;
                }

                //store the new line
                System.arraycopy(currLine, 0, prevLine, 0, bytes);

                outStream.write(currLine, 0, len);

                ind += bytes;
            }
        } 
        else if (predictor == 2)
        {
        	 // TIFF_PREDICTOR for Indexed or Deviced colorspace

        	outStream.write(inbuf);
        }
        else
            outStream.write(inbuf);

        return outStream.toByteArray();
    }

    /**
     * Returns whichever of left (a), above (b) or upper-left (c) is closest to a+b-c, preferring a
     * and then b on ties. Example: a=10, b=20, c=15 gives p=15 and distances 5, 5 and 0, so c=15
     * is returned.
     */
    private static int PaethFilter(byte aa, byte bb, byte cc) 
    {
    	int a = 0xff&aa;
    	int b = 0xff&bb;
    	int c = 0xff&cc;
    	int p = a + b - c;
            int pa = p - a;
    	    if (pa < 0) pa = -pa;
            int pb = p - b;
    	    if (pb < 0) pb = -pb;
            int pc = p - c;
    	    if (pc < 0) pc = -pc;
            if (pa <= pb && pa <= pc) return a;
            if (pb <= pc) return b;
            return c;
    }
}
