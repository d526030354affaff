package ZenteVan;

import java.util.ArrayList;

/** The constraints on one field: sets of constraints (ConstraintSet), any one of which holds (OR). */
class FieldConstraints extends ArrayList<ConstraintSet>
{
	private final JobHandle field;

	public FieldConstraints(JobHandle field, ConstraintSet set)
	{
		this.field = field;
		add(set);
	}

	/** The field the constraints are on. */
	public JobHandle getField()
	{
		return field;
	}
}
