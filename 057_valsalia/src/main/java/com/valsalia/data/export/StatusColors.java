package com.valsalia.data.export;

import com.valsalia.sql.mapping.SqlTypeMapping;
import com.valsalia.sql.metadata.Column;
import com.valsalia.sql.metadata.JdbcMetadata;
import com.valsalia.sql.metadata.Table;
import com.valsalia.sql.types.OracleTypeSet;
import com.valsalia.sql.types.SqlType;
import com.valsalia.sql.types.TypeSet;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The export's context, handed to each wizard step: the source tables read from the source
 * connection, each mapped to a target table of the same name whose columns take the types (and
 * the lengths, where the mapping gives one) that the source types map to in the target database;
 * and the export that copies them. The colours mark a table or mapping that does not fit (error)
 * or may lose data (warning).
 */
public class StatusColors
{

	public static Color errorColor = Color.RED;

	public static Color warningColor = new Color(204, 120, 0);

	private final Connection source;

	private final Connection target;

	private final TypeSet sourceTypes;

	private final TypeSet targetTypes;

	private final List sources = new ArrayList();

	private String bfileDirectory = null;

	private boolean continueOnError = false;

	private boolean continueRecords = false;

	public StatusColors(Connection source, Connection target) throws SQLException
	{
		this.source = source;
		this.target = target;
		DatabaseMetaData sourceData = source.getMetaData();
		DatabaseMetaData targetData = target.getMetaData();
		String sourceProduct = sourceData.getDatabaseProductName().toUpperCase();
		sourceTypes = TypeSet.forProduct(sourceProduct, sourceData);
		targetTypes = TypeSet.forProduct(targetData.getDatabaseProductName().toUpperCase(), targetData);
		SqlTypeMapping mapping = SqlTypeMapping.forDatabase(sourceProduct, targetData.getDriverName().toUpperCase());

		JdbcMetadata metadata = new JdbcMetadata(sourceProduct, source);
		for (Iterator namespaces = metadata.getNamespaces().iterator(); namespaces.hasNext();)
		{
			for (Iterator tables = metadata.getTables((com.valsalia.sql.metadata.Namespace) namespaces.next()).iterator(); tables
					.hasNext();)
			{
				Table table = (Table) tables.next();
				ResultSet existing = targetData.getTables(null, null, table.getName(), null);
				SourceColumn sourceTable = new SourceColumn(table, existing.next());
				existing.close();
				TableInfo targetTable = new TableInfo(table.getName(), sourceTable);
				sourceTable.tables.add(targetTable);
				for (Iterator columns = metadata.getColumns(table).iterator(); columns.hasNext();)
				{
					Column column = (Column) columns.next();
					SqlType type = mapping != null ? mapping.getPrimaryType(column.getDataType()) : targetTypes.findType(column
							.getDataType().toString());
					Column targetColumn = new Column(column.getName());
					targetColumn.setDataType(type);
					int length = mapping != null ? mapping.getLength(column.getDataType()) : -1;
					targetColumn.setSize(!type.acceptsSize() ? SqlType.UNSPECIFIED : length >= 0 ? length : column.getSize());
					targetColumn.setDecimalDigits(type.acceptsScale() ? column.getDecimalDigits() : SqlType.UNSPECIFIED);
					targetColumn.setNullable(column.isNullable());
					targetColumn.setDefaultValue(column.getDefaultValue());
					targetTable.mappings.add(new ColumnMapping(targetTable, column, targetColumn,
							mapping != null ? mapping.getAllTypes(column.getDataType()) : new SqlType[] {type}));
				}
				sources.add(sourceTable);
			}
		}
	}

	public Iterator getSourceColumns()
	{
		return sources.iterator();
	}

	public Iterator sourceIterator()
	{
		return sources.iterator();
	}

	public List getTablesFor(SourceColumn column)
	{
		return column.getTables();
	}

	public List getSourceTypes()
	{
		return sourceTypes.listTypes();
	}

	public List getTargetTypes()
	{
		return targetTypes.listTypes();
	}

	public void setBfileDirectory(String bfileDirectory)
	{
		this.bfileDirectory = bfileDirectory;
	}

	public void setContinueOptions(boolean continueOnError, boolean continueRecords)
	{
		this.continueOnError = continueOnError;
		this.continueRecords = continueRecords;
	}

	/**
	 * Creates each target table that doesn't exist yet and copies the source table's rows into it.
	 * A failed table or record stops the export unless the matching continue option is set; it is
	 * logged either way. With a BFILE directory, a BFILE column's data is saved to a file there and
	 * the column takes the file's path.
	 */
	public void export(ExportLogger logger) throws SQLException
	{
		for (int s = 0; s < sources.size(); s++)
		{
			SourceColumn sourceTable = (SourceColumn) sources.get(s);
			for (int t = 0; t < sourceTable.tables.size(); t++)
			{
				TableInfo table = (TableInfo) sourceTable.tables.get(t);
				try
				{
					logger.log("Table " + table.getName() + ": " + exportTable(sourceTable, table, logger) + " records exported\n");
				}
				catch (SQLException e)
				{
					logger.log("Table " + table.getName() + " failed: " + e.getMessage() + "\n");
					if (!continueOnError)
						throw e;
				}
			}
		}
	}

	private int exportTable(SourceColumn sourceTable, TableInfo table, ExportLogger logger) throws SQLException
	{
		List mappings = table.getMappings();
		StringBuffer create = new StringBuffer("CREATE TABLE " + table.getName() + " (");
		StringBuffer select = new StringBuffer("SELECT ");
		StringBuffer insert = new StringBuffer("INSERT INTO " + table.getName() + " (");
		StringBuffer values = new StringBuffer(") VALUES (");
		for (int i = 0; i < mappings.size(); i++)
		{
			ColumnMapping mapping = (ColumnMapping) mappings.get(i);
			Column column = (Column) mapping.getTargetColumn();
			String separator = i == 0 ? "" : ", ";
			String type;
			try
			{
				type = column.getDataType().formatTypeName(column.getSize(), column.getDecimalDigits());
			}
			catch (UnsupportedOperationException e)
			{
				throw new SQLException(column.getName() + ": " + e.getMessage());
			}
			create.append(separator + column.getName() + " " + type
					+ (column.getDefaultValue() == null ? "" : " DEFAULT " + column.getDefaultValue())
					+ (column.isNullable() ? "" : " NOT NULL"));
			select.append(separator + mapping.getSourceColumn().getName());
			insert.append(separator + column.getName());
			values.append(i == 0 ? "?" : ", ?");
		}
		if (!sourceTable.isFixed())
		{
			Statement statement = target.createStatement();
			try
			{
				statement.executeUpdate(create.append(")").toString());
			}
			finally
			{
				statement.close();
			}
		}
		Statement query = source.createStatement();
		ResultSet rows;
		PreparedStatement store;
		try
		{
			rows = query.executeQuery(select.append(" FROM " + sourceTable.table.getName()).toString());
			store = target.prepareStatement(insert.append(values).append(")").toString());
		}
		catch (SQLException e)
		{
			query.close();
			throw e;
		}
		int count = 0;
		int record = 0;
		try
		{
			while (rows.next())
			{
				record++;
				try
				{
					for (int i = 0; i < mappings.size(); i++)
					{
						Column column = (Column) ((ColumnMapping) mappings.get(i)).getTargetColumn();
						if (bfileDirectory != null && column.getDataType() == OracleTypeSet.bfileType)
							store.setString(i + 1, saveBfile(rows.getBytes(i + 1), table.getName() + "_" + record + "_"
									+ column.getName()));
						else
							store.setObject(i + 1, rows.getObject(i + 1));
					}
					store.executeUpdate();
					count++;
				}
				catch (SQLException e)
				{
					logger.log("Table " + table.getName() + ", record " + record + " failed: " + e.getMessage() + "\n");
					if (!continueRecords)
						throw e;
				}
			}
		}
		finally
		{
			store.close();
			query.close();
		}
		return count;
	}

	private String saveBfile(byte[] data, String name) throws SQLException
	{
		if (data == null)
			return null;
		File file = new File(bfileDirectory, name);
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			try
			{
				out.write(data);
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			throw new SQLException(e.getMessage());
		}
		return file.getAbsolutePath();
	}

}
