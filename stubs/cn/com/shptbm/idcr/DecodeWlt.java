// Stand-in for the WLT photo decoder of the ID-card SDKs (cn.com.shptbm.idcr, a native library): the real one
// decompresses the card's 1024-byte WLT photo to a 102x126 bitmap. This one writes a 102x126 PNG whose grey levels are
// computed from the WLT bytes (no WLT decompression), so the callers' file and bitmap handling runs.
package cn.com.shptbm.idcr;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

public class DecodeWlt {

    /**
     * @param wlt path of the WLT file
     * @param png path of the PNG to write
     * @return 1 on success, -1 if the WLT file cannot be read or the PNG written
     */
    public int Wlt2Bmp(String wlt, String png) {
        try {
            byte[] data = Files.readAllBytes(Paths.get(wlt));
            if (data.length == 0) {
                return -1;
            }
            BufferedImage image = new BufferedImage(102, 126, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 126; y++) {
                for (int x = 0; x < 102; x++) {
                    int grey = data[(y * 102 + x) % data.length] & 0xFF;
                    image.setRGB(x, y, grey << 16 | grey << 8 | grey);
                }
            }
            return ImageIO.write(image, "png", new File(png)) ? 1 : -1;
        } catch (Exception e) {
            return -1;
        }
    }
}
