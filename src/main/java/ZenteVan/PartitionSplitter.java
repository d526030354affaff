package ZenteVan;

import java.util.List;

/** Splits the constraints on a field into parts, one query each, as the slicing mode asks. */
interface PartitionSplitter
{
	/** The parts of the constraints, or null when they are not split. */
	List<FieldConstraints> splitRange(FieldConstraints constraints, SlicingMode slicing, Block block) throws Exception;
}
