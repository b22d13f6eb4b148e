package shopserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 商城后台替身的图片：纯色占位图和验证码图片，都是 PNG。
 */
final class Png {

    // 0-9 的 3x5 点阵，每行 3 位
    private static final int[][] DIGITS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};
    private static final int SCALE = 4;

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private Png() {
    }

    /** w x h 的纯色图，rgb 如 0xfe1952 */
    static byte[] solid(int rgb, int w, int h) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        fill(image, 0, 0, w, h, rgb);
        return encode(image);
    }

    /** 白底深色数字的验证码图 */
    static byte[] captcha(String code) throws IOException {
        int cell = 4 * SCALE;
        BufferedImage image = new BufferedImage(code.length() * cell + SCALE * 2, 7 * SCALE, BufferedImage.TYPE_INT_RGB);
        fill(image, 0, 0, image.getWidth(), image.getHeight(), 0xffffff);
        for (int i = 0; i < code.length(); i++) {
            int[] rows = DIGITS[code.charAt(i) - '0'];
            int x0 = SCALE * 2 + i * cell;
            int y0 = SCALE * (Shop.random.nextInt(2) + 1) - SCALE / 2;
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((rows[row] >> (2 - col) & 1) == 1) {
                        fill(image, x0 + col * SCALE, y0 + row * SCALE, SCALE, SCALE, 0x2b3a67);
                    }
                }
            }
        }
        return encode(image);
    }

    private static void fill(BufferedImage image, int x, int y, int w, int h, int rgb) {
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) image.setRGB(i, j, rgb);
        }
    }

    private static byte[] encode(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
