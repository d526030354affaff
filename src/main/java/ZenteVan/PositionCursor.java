package ZenteVan;

/** A cursor over positions: where it is, one step forward, or straight to a position. */
public interface PositionCursor
{
	int getPosition();

	void advance();

	void moveTo(int position);
}
