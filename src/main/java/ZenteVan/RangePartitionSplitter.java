package ZenteVan;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a date/time range constraint on a field into several smaller
 * ranges, one for each time span of the slicing.
 */
class RangePartitionSplitter implements PartitionSplitter {
    
    /**
     * Checks whether the constraints are a single pair of range bounds
     * on a date or time field
     *
     * @param constraints the field constraints to examine
     */
    private boolean isRangePredicate(FieldConstraints constraints) {
        // Only linked ChainedNode fields can be split.
        JobHandle field = constraints.getField();
        
        if (field instanceof ChainedNode) {
            if (!((ChainedNode)field).isLinked()) {
                return false;
            }
        } else {
            return false;
        }
        
        //only splits on date, time and timestamp types
        if (field.getSqlType() != Types.TIMESTAMP
                && field.getSqlType() != Types.TIME
                && field.getSqlType() != Types.DATE) {
            return false;
        }
        
        //make sure it is an and of two range expressions
        if (constraints.size() != 1
            || constraints.get(0).size() != 2) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Split the constraints of a field into several range parts
     *
     * @param constraints the field constraints to split
     * @param slicing the slicing mode
     * @param block the block being used
     * @return null if no split was performed, otherwise the list
     * of split constraints
     */
    @Override
    public List<FieldConstraints> splitRange(FieldConstraints constraints, SlicingMode slicing, Block block) throws Exception {
        if (slicing instanceof TimeSpanSlicing && isRangePredicate(constraints)) {
            ConstraintSet set = constraints.get(0);
            return buildRangeSlices(constraints.getField(), (TimeSpanSlicing)slicing,
                   set.get(0), set.get(1),
                   block);
        }
        
        return null;
    }
    
    /**
     * Build a list of range slices that together cover the
     * original range
     *
     * @param field the source field
     * @param timeSpan the time span slicing
     * @param lower the lower compare expression
     * @param upper the upper compare expression
     * @param block the block used to build the slice bounds
     */
    private static List<FieldConstraints> buildRangeSlices(JobHandle field, TimeSpanSlicing timeSpan,
                      Constraint lower, Constraint upper,
                      Block block) throws Exception {
        List<FieldConstraints> slices = null;
        // Interior slice ends pair with the lower operator so slices neither overlap nor leave
        // gaps. A ">" start goes with a "<=" end, and any other start goes with a "<" end.
        FilterOperator finalOp = lower.getOperator();
        FilterOperator sliceOp = (finalOp == FilterOperator.BIGGER
                       ? FilterOperator.SMALLER_EQUAL
                       : FilterOperator.SMALLER);
        JobHandle lowerItem = lower.getItem();
        JobHandle upperItem = upper.getItem();
        long start = extractRangeValue(lowerItem, block);
        long end = extractRangeValue(upperItem, block);
        
        // A bound that cannot be read as a date or time means no split.
        if (start == Long.MIN_VALUE || end == Long.MIN_VALUE) {
            return null;
        }
        // Ticks are 100 ns, so a 3600-second span is 36,000,000,000 ticks.
        long span = (timeSpan.getSpanSeconds()) * (long)10000000;
        
        // split the range into slices of one span each
        while (start < end) {
            long sliceEnd = Math.min(start + span, end);
            
            // The final slice keeps the original upper operator. For example, ticks 0 to 25 with
            // span 10 give slices ending at 10, 20 and 25.
            if (sliceEnd == end) {
                sliceOp = upper.getOperator();
            }
            
            JobHandle startItem = makeBoundary(field.getSqlType(), start, block);
            JobHandle endItem = makeBoundary(field.getSqlType(), sliceEnd, block);
            ConstraintSet set = new ConstraintSet();
            
            set.add(new
                    Constraint(startItem, finalOp, Operand.ValuePropagation));
            set.add(new
                    Constraint(endItem, sliceOp, Operand.ValuePropagation));
            FieldConstraints slice = new FieldConstraints(field, set);
            
            if (slices == null) {
                slices = new ArrayList<FieldConstraints>();
            }
            
            slices.add(slice);
            start = sliceEnd;
        }
        
        return slices;
    }
    
    /**
     * Make a date/time value at the specified timestamp
     *
     * @param sqlType the value type of the field
     * @param ts the timestamp (in 100ns ticks) to set
     * @param block the block
     */
    private static JobHandle makeBoundary(int sqlType, long ts, Block block) throws Exception {
        DateTimeValue dtv = DateTimeValue.fromTicks(ts, true);
        
        // DATE and TIME values get their own kind so the literal text suits the field type;
        // TIMESTAMP keeps the default.
        if (sqlType == Types.TIME) {
            dtv.setKind(DateTimeValue.TIME);
        } else if (sqlType == Types.DATE) {
            dtv.setKind(DateTimeValue.DATE);
        }
        
        AuditRecord expression = new ValueExpression(new
                         Literal(new
                                    LiteralValue(sqlType, SqlTypes.getTypeName(sqlType), dtv.toString())),
                null,
                                   null);
        expression.initialize(block);
        return new JobHandle(expression, new JobHandle.JobComparator(block));
    }
    
    /**
     * Extract the timestamp (in 100ns ticks) of a bound value,
     * converting it to a timestamp when needed
     *
     * @param field the bound value
     * @param block the block
     */
    private static long extractRangeValue(JobHandle field, Block block) throws
        Exception {
        // The bound is evaluated once with a null argument, before any slicing.
        QueryResult result = field.getRecord().evaluate(null);
        Object src = result.getValue();
        
        if (src instanceof DateTimeValue) {
            return ((DateTimeValue)src).getInstant().getTicks();
        } else {
            // otherwise handle conversion
            Object converted = block.createConverter(false).convert(src, Types.TIMESTAMP, 0);
            
            if (converted instanceof DateTimeValue) {
                return ((DateTimeValue)converted).getInstant().getTicks();
            }
        }
        
        // not valid here
        return Long.MIN_VALUE;
    }
}
