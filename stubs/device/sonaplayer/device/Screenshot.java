package sonaplayer.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.VeltaVia.sonaplayer.ApplicationContextProvider;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * A PNG of an activity's screen, drawn with java.awt from its laid-out views, since Robolectric's
 * legacy graphics draw nothing (and its native graphics are missing on Arm): each shown view at its
 * place, its background colour, its text in its colour and size (in the app's font), its picture
 * (the drawable's resource PNG from src/main/res, or a bitmap's pixels) fitted to its bounds.
 */
final class Screenshot {
    private Screenshot() {
    }

    static void save(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        BufferedImage image = new BufferedImage(root.getWidth(), root.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
        if (!ApplicationContextProvider.useDefaultFont) {
            try (InputStream in = activity.getAssets().open(ApplicationContextProvider.getFontPath())) {
                font = Font.createFont(Font.TRUETYPE_FONT, in);
            } catch (Exception e) {
                // The logical font stands in for a font file that cannot be read.
            }
        }
        draw(g, root, font, 1f);
        g.dispose();
        file.getAbsoluteFile().getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }

    private static void draw(Graphics2D parent, View view, Font font, float alpha) {
        alpha *= view.getAlpha();
        if (view.getVisibility() != View.VISIBLE || view.getWidth() <= 0 || view.getHeight() <= 0 || alpha <= 0) return;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int w = view.getWidth(), h = view.getHeight();
        Graphics2D g = (Graphics2D) parent.create();
        g.clipRect(at[0], at[1], w, h);
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(alpha, 1f)));
        picture(g, view.getBackground(), view.getResources(), at[0], at[1], w, h, false);
        if (view instanceof ImageView) {
            picture(g, ((ImageView) view).getDrawable(), view.getResources(), at[0] + view.getPaddingLeft(), at[1] + view.getPaddingTop(),
                    w - view.getPaddingLeft() - view.getPaddingRight(), h - view.getPaddingTop() - view.getPaddingBottom(), true);
        } else if (view instanceof TextView) {
            text(g, (TextView) view, font, at[0], at[1], w, h);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) draw(g, group.getChildAt(i), font, alpha);
        }
        g.dispose();
    }

    private static void picture(Graphics2D g, Drawable drawable, Resources res, int x, int y, int w, int h, boolean fit) {
        if (drawable instanceof ColorDrawable) {
            g.setColor(new Color(((ColorDrawable) drawable).getColor(), true));
            g.fillRect(x, y, w, h);
            return;
        }
        BufferedImage image = drawable == null ? null : image(drawable, res);
        if (image == null || w <= 0 || h <= 0) return;
        int iw = w, ih = h;
        if (fit) {
            // As ImageView's default FIT_CENTER: the whole picture, its sides kept, centred.
            double scale = Math.min((double) w / image.getWidth(), (double) h / image.getHeight());
            iw = (int) Math.round(image.getWidth() * scale);
            ih = (int) Math.round(image.getHeight() * scale);
        }
        g.drawImage(image, x + (w - iw) / 2, y + (h - ih) / 2, iw, ih, null);
    }

    private static BufferedImage image(Drawable drawable, Resources res) {
        int id = shadowOf(drawable).getCreatedFromResId();
        if (id != 0) {
            File[] folders = new File("src/main/res").listFiles((dir, name) -> name.startsWith("drawable"));
            for (File folder : folders == null ? new File[0] : folders) {
                File png = new File(folder, res.getResourceEntryName(id) + ".png");
                try {
                    if (png.isFile()) return ImageIO.read(png);
                } catch (IOException e) {
                    return null;
                }
            }
            return null;
        }
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) return null;
        BufferedImage image = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        image.setRGB(0, 0, bitmap.getWidth(), bitmap.getHeight(), pixels, 0, bitmap.getWidth());
        return image;
    }

    // One line, placed by the view's gravity within its padding.
    private static void text(Graphics2D g, TextView view, Font font, int x, int y, int w, int h) {
        String text = view.getText().toString();
        if (text.isEmpty()) return;
        boolean bold = view.getTypeface() != null && view.getTypeface().isBold();
        g.setFont(font.deriveFont(bold ? Font.BOLD : Font.PLAIN, view.getTextSize()));
        g.setColor(new Color(view.getCurrentTextColor(), true));
        FontMetrics metrics = g.getFontMetrics();
        int left = x + view.getPaddingLeft(), right = x + w - view.getPaddingRight();
        int top = y + view.getPaddingTop(), bottom = y + h - view.getPaddingBottom();
        int gravity = view.getGravity();
        int horizontal = Gravity.getAbsoluteGravity(gravity, view.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        int tx = horizontal == Gravity.CENTER_HORIZONTAL ? (left + right - metrics.stringWidth(text)) / 2
                : horizontal == Gravity.RIGHT ? right - metrics.stringWidth(text) : left;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int ty = vertical == Gravity.CENTER_VERTICAL ? (top + bottom + metrics.getAscent() - metrics.getDescent()) / 2
                : vertical == Gravity.BOTTOM ? bottom - metrics.getDescent() : top + metrics.getAscent();
        g.drawString(text, tx, ty);
    }
}
