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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.VeltaVia.sonaplayer.ApplicationContextProvider;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * A PNG of an activity's screen, drawn with java.awt from its laid-out views, since Robolectric's
 * legacy graphics draw nothing (and its native graphics are missing on Arm): each shown view at its
 * place, its background colour, its text in its colour and size (in the app's font), a seek bar's
 * progress, its picture (the drawable's resource PNG from src/main/res, or the file or bytes a
 * bitmap was decoded from) fitted to its bounds.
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
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(alpha, 1f)));
        picture(g, view.getBackground(), view.getResources(), at[0], at[1], w, h, false);
        if (view instanceof ImageView) {
            picture(g, ((ImageView) view).getDrawable(), view.getResources(), at[0] + view.getPaddingLeft(), at[1] + view.getPaddingTop(),
                    w - view.getPaddingLeft() - view.getPaddingRight(), h - view.getPaddingTop() - view.getPaddingBottom(), true);
        } else if (view instanceof TextView) {
            text(g, (TextView) view, font, at[0], at[1], w, h);
        } else if (view instanceof ProgressBar && ((ProgressBar) view).getMax() > 0) {
            // A seek bar: its track, and its progress over it.
            ProgressBar bar = (ProgressBar) view;
            int left = at[0] + view.getPaddingLeft(), width = w - view.getPaddingLeft() - view.getPaddingRight();
            g.setColor(Color.DARK_GRAY);
            g.fillRect(left, at[1] + h / 2 - 3, width, 6);
            g.setColor(Color.LIGHT_GRAY);
            g.fillRect(left, at[1] + h / 2 - 3, (int) ((long) width * Math.min(bar.getProgress(), bar.getMax()) / bar.getMax()), 6);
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

    /** The resource a drawable was loaded from (also when scaled for the screen density), or 0. */
    static int resource(Drawable drawable) {
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        if (drawable instanceof BitmapDrawable && bitmap == null) return 0;
        int id = shadowOf(drawable).getCreatedFromResId();
        for (; id <= 0 && bitmap != null; bitmap = shadowOf(bitmap).getCreatedFromBitmap())
            id = shadowOf(bitmap).getCreatedFromResId();
        return Math.max(id, 0);
    }

    // The resource's PNG under src/main/res, or the picture file or bytes a bitmap was decoded from.
    private static BufferedImage image(Drawable drawable, Resources res) {
        int id = resource(drawable);
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        try {
            if (id != 0) {
                File[] folders = new File("src/main/res").listFiles((dir, name) -> name.startsWith("drawable"));
                for (File folder : folders == null ? new File[0] : folders) {
                    File png = new File(folder, res.getResourceEntryName(id) + ".png");
                    if (png.isFile()) return ImageIO.read(png);
                }
            } else if (bitmap != null && shadowOf(bitmap).getCreatedFromBytes() != null) {
                return ImageIO.read(new ByteArrayInputStream(shadowOf(bitmap).getCreatedFromBytes()));
            } else if (bitmap != null && shadowOf(bitmap).getCreatedFromPath() != null) {
                return ImageIO.read(new File(shadowOf(bitmap).getCreatedFromPath()));
            }
        } catch (IOException e) {
            // A picture that cannot be read is left out.
        }
        return null;
    }

    // One line in the view's colour and size, placed by its gravity. Robolectric measures text
    // without fonts, so a view may be smaller than its text: the text is then fitted to the view's
    // height and, on the right half of the screen, ends at the view's right edge.
    private static void text(Graphics2D g, TextView view, Font font, int x, int y, int w, int h) {
        String text = view.getText().toString();
        if (text.isEmpty()) return;
        boolean bold = view.getTypeface() != null && view.getTypeface().isBold();
        g.setFont(font.deriveFont(bold ? Font.BOLD : Font.PLAIN, view.getTextSize()));
        FontMetrics metrics = g.getFontMetrics();
        if (metrics.getAscent() + metrics.getDescent() > h) {
            g.setFont(g.getFont().deriveFont(view.getTextSize() * h / (metrics.getAscent() + metrics.getDescent())));
            metrics = g.getFontMetrics();
        }
        g.setColor(new Color(view.getCurrentTextColor(), true));
        int left = x + view.getPaddingLeft(), right = x + w - view.getPaddingRight(), width = metrics.stringWidth(text);
        int top = y + view.getPaddingTop(), bottom = y + h - view.getPaddingBottom();
        int gravity = view.getGravity();
        int horizontal = Gravity.getAbsoluteGravity(gravity, view.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        boolean rightHalf = width > right - left && x + w / 2 > view.getRootView().getWidth() / 2;
        int tx = horizontal == Gravity.CENTER_HORIZONTAL ? (left + right - width) / 2
                : horizontal == Gravity.RIGHT || rightHalf ? right - width : left;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int ty = vertical == Gravity.CENTER_VERTICAL ? (top + bottom + metrics.getAscent() - metrics.getDescent()) / 2
                : vertical == Gravity.BOTTOM ? bottom - metrics.getDescent() : top + metrics.getAscent();
        g.drawString(text, tx, ty);
    }
}
