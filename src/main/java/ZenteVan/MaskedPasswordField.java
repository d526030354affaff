package ZenteVan;

import javax.swing.JPasswordField;

class MaskedPasswordField extends JPasswordField
{
  public MaskedPasswordField(int displayWidth)
  {
    super();
    this.displayWidth = displayWidth;
  }

  @Override
  public void updateUI()
  {
    super.updateUI();
    setEchoChar('*');
  }

  public int displayWidth;
}
