/*
 * A push button that paints a background image inside a rounded clip and draws its label centred
 * in white on top. When the image is null or has no known size, normal button painting is used
 * instead. Focus changes trigger a repaint so the look follows the focus state.
 */
package ZenteVan;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JButton;

class ImageButton extends JButton
{
    private Image backgroundImage;
    
    public ImageButton(final String s, final Image backgroundImage) {
        super(s);
        this.backgroundImage = backgroundImage;
        // Repaints on both focus gain and loss so the painted appearance is refreshed whenever
        // focus moves.
        super.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(final FocusEvent focusEvent) {
                ImageButton.this.repaint();
            }
            
            @Override
            public void focusLost(final FocusEvent focusEvent) {
                ImageButton.this.repaint();
            }
        });
    }
    
    @Override
    protected void paintComponent(final Graphics graphics) {
        // Image.getWidth(null) returns a negative value while the size is not yet known, so a
        // still-loading image also falls back to default painting.
        if (this.isImageMissing(this.backgroundImage)) {
            super.paintComponent(graphics);
            return;
        }
        // Works on a copy of the graphics so the clip and hints set below do not leak to the
        // caller; the copy is disposed at the end.
        final Graphics2D graphics2D = (Graphics2D)graphics.create();
        graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        final int width = this.getWidth();
        final int height = this.getHeight();
        // Rounded clip with a 4-pixel arc, inset one pixel from the left and two from the right
        // and bottom.
        graphics2D.setClip(new RoundRectangle2D.Float(1.0f, 0.0f, width - 2, height - 2, 4.0f, 4.0f));
        graphics2D.drawImage(this.backgroundImage, 1, 1, width - 2, height - 2, this);
        // The standard painting runs after the image so the button text and decorations layer over
        // the background.
        super.paintComponent(graphics2D);
        graphics2D.setColor(Color.WHITE);
        final FontMetrics fontMetrics = graphics.getFontMetrics();
        // Centres the text horizontally; vertically, for a 30-pixel button with 16-pixel font
        // height, the baseline is (30 + 8) / 2 - 1 = 18.
        graphics2D.drawString(this.getText(), (width - fontMetrics.stringWidth(this.getText())) / 2, (height + fontMetrics.getHeight() / 2) / 2 - 1);
        // These settings keep later standard painting from filling over the image.
        this.setContentAreaFilled(false);
        this.setOpaque(false);
        this.setBorder(new JButton().getBorder());
        graphics2D.dispose();
    }
    
    private boolean isImageMissing(final Image image) {
        return image == null || image.getWidth(null) <= 0 || image.getHeight(null) <= 0;
    }
}
