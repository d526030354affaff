/*
 * Builds one row per routine of every registry entry, with fixed routine attributes and a
 * parameter list from the routine's parameters. Listing failures become warnings rather than
 * aborting the build.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.List;

final class ProcedureInfoBuilder extends ColumnBuilderBase {
	private final ParamListBuilder paramBuilder;

	public ProcedureInfoBuilder(EntryRegistry2 registry, ColumnDescriptor2[] metadata) throws Exception {
		super(registry, metadata);
		this.paramBuilder = new ParamListBuilder();
	}

	@Override
	public RowSource buildRoutineRows() throws Exception {
		List<InsertedRow> result = new ArrayList<>();
		for (NamedEntry entry : this.getRegistry().entries) {
			ProcedureInfo[] procedureList = new ProcedureInfo[0];
			try {
				// If this listing fails, a warning is logged when a warning sink exists, and the
				// entry contributes no rows.
				procedureList = entry.value.getRoutines(null, null, null);
			} catch (Exception ex) {
				if (this.warnings != null) {
					this.warnings.logWarning(0, this.position,
							StringUtil.describe(ex));
				}
			}
			for (ProcedureInfo procedureInfo: procedureList) {
				ParameterDef[] paramList = new ParameterDef[0];
				try {
					// A failing parameter lookup is logged the same way, and the routine is still
					// listed with no parameters.
					paramList = entry.value.listParameters(null, null,
							procedureInfo.getName());
				} catch (Exception ex) {
					if (this.warnings != null) {
						this.warnings.logWarning(0, this.position,
								StringUtil.describe(ex));
					}
				}
				// A single builder instance is fed every routine in turn, and its build() result
				// is stored in that routine's row.
				this.paramBuilder.addName(procedureInfo.getName());
				this.paramBuilder.addParams(paramList);
				InsertedRow procRow = this.describeProcedure(entry, procedureInfo, this.paramBuilder);
				result.add(procRow);
			}
		}
		return new ListRowSource(this.sessionContext, result, this.metadata);
	}

	private InsertedRow describeProcedure(NamedEntry entry, ProcedureInfo procedureInfo,
			ParamListBuilder paramBuilder) throws SqlException {
		// Apart from db, name, specific_name, param_list and comment, every column is a fixed
		// value. created and modified take the current time when the row is built.
		InsertedRow row = RowFactory.create();
		row.put("db", entry.name);
		row.put("name", procedureInfo.getName());
		row.put("type", "PROCEDURE");
		row.put("specific_name", procedureInfo.getName());
		row.put("language", "SQL");
		row.put("sql_data_access", "READS_SQL_DATA");
		row.put("is_deterministic", "NO");
		row.put("security_type", "DEFINER");
		row.put("param_list", paramBuilder.build());
		row.put("body", "BEGIN \r\n END");
		row.put("definer", "admin@localhost");
		row.put("created", DateValueConverter.formatNow("yyyy-MM-dd HH:mm:ss"));
		row.put("modified", DateValueConverter.formatNow("yyyy-MM-dd HH:mm:ss"));
		row.put("returns", "");
		row.put("body_utf8", "BEGIN \r\n END");
		row.put("sql_mode", "STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION");
		row.put("comment", procedureInfo.getRemarks());
		row.put("character_set_client", "utf8");
		row.put("collation_connection", "utf8_general_ci");
		row.put("database_collation", "utf8_general_ci");
		return row;
	}
}
