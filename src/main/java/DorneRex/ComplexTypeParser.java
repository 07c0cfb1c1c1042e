package DorneRex;

public class ComplexTypeParser {

	/**
	 * Parses the given type definition into a complex type named columnName.
	 */
	public static ComplexType parseColumnType(String columnName, String typeDefinition) {

		ComplexType rootType = new ComplexType(columnName, ColumnKind.PRIMITIVE);		
		// The definition gets a placeholder field name so the same field parser can read it; its
		// first child is then taken out and renamed. For example "int" becomes "dummy:int" and
		// gives a PRIMITIVE child with type name "int".
		String fields = "dummy" + ":" + typeDefinition;
		parseFields(rootType, fields);
		// extract the type you've introduced
		rootType = rootType.getFirstChild();
		rootType.setName(columnName);
		return rootType;
	}

	/**
	 * Parser for complex type field definitions. Complex type can be struct,
	 * array or map type.
	 */
	private static void parseFields(ComplexType parent, String fields) {

		// Each pass takes one "name:type" entry off the front of fields, for example
		// "a:int,b:struct<c:string>".
		while (!StringUtils.isEmpty(fields)) {

			int colonIndex = fields.indexOf(":");
			// A part with no colon makes indexOf return -1 and substring throws.
			String name = fields.substring(0, colonIndex);
			String column_definition = fields.substring(colonIndex + 1);

			if (column_definition.startsWith("struct<")) {
				// create a struct typed complex type
				ComplexType struct = new ComplexType(name, ColumnKind.STRUCT);
				// Inside a struct the nested types are added as fields; in any other parent they
				// are added as children.
				if (parent.getKind() == ColumnKind.STRUCT) {
					parent.addField(struct);
				} else {
					parent.addChild(struct);
				}
				// lastIndex points at the matching '>', so the body lies between the prefix and
				// that index. For "struct<a:int>,x:y" it is 12.
				int lastIndex = findClosingBracket(column_definition);
				// parse the content of the struct with the new offset
				parseFields(struct, column_definition.substring("struct<".length(), lastIndex));
				// update fields with the last character index
				fields = column_definition.substring(lastIndex + 1, column_definition.length());
				if (fields.startsWith(",")) {
					fields = fields.substring(1, fields.length());
				}
			} else if (column_definition.startsWith("array<")) {
				ComplexType array = new ComplexType(name, ColumnKind.ARRAY);
				if (parent.getKind() == ColumnKind.STRUCT) {
					parent.addField(array);
				} else {
					parent.addChild(array);
				}
				int lastIndex = findClosingBracket(column_definition);
				String arrayType = column_definition.substring("array<".length(), lastIndex);
				if (isComplexType(arrayType)) {
					// A complex element type is parsed under the name NestedComplexType and
					// becomes a child of the array.
					parseFields(array, "NestedComplexType:" + arrayType);
				} else {
					ComplexType arrayContentType = new ComplexType(arrayType,
							ColumnKind.PRIMITIVE);
					arrayContentType.setTypeName(arrayType);
					array.addChild(arrayContentType);
				}
				// update fields with the last character index
				fields = column_definition.substring(lastIndex + 1, column_definition.length());
				if (fields.startsWith(",")) {
					fields = fields.substring(1, fields.length());
				}
			} else if (column_definition.startsWith("map<")) {
				ComplexType map = new ComplexType(name, ColumnKind.MAP);
				if (parent.getKind() == ColumnKind.STRUCT) {
					parent.addField(map);
				} else {
					parent.addChild(map);
				}
				int lastIndex = findClosingBracket(column_definition);
				String keyAndValue = column_definition.substring("map<".length(), lastIndex);
				// The key is cut at the first comma, so a key type that contains a comma would be
				// split in the wrong place.
				int index = keyAndValue.indexOf(",");
				String key = keyAndValue.substring(0, index);
				String valueType = keyAndValue.substring(index + 1, keyAndValue.length());
				// The key type is kept as the map's type name, and the value type becomes its
				// child.
				map.setTypeName(key);
				if (isComplexType(valueType)) {
					parseFields(map, "NestedComplexType" + ":" + valueType);
				} else {
					ComplexType valueColumn = new ComplexType(valueType,
							ColumnKind.PRIMITIVE);
					valueColumn.setTypeName(valueType);
					map.addChild(valueColumn);
				}
				// update fields with the last character index
				fields = column_definition.substring(lastIndex + 1, column_definition.length());
				if (fields.startsWith(",")) {
					fields = fields.substring(1, fields.length());
				}
			} else {
				ComplexType field = new ComplexType(name,
						ColumnKind.PRIMITIVE);
				if (parent.getKind() == ColumnKind.STRUCT) {
					parent.addField(field);
				} else {
					parent.addChild(field);
				}
				// A primitive type ends at the next comma outside its parentheses, or at the end of
				// the string, which stops the loop.
				int commaIndex = column_definition.indexOf(",");
				int parenIndex = column_definition.indexOf("(");
				if (parenIndex >= 0 && parenIndex < commaIndex) {
					commaIndex = column_definition.indexOf(",", column_definition.indexOf(")", parenIndex));
				}
				if (commaIndex == -1) {
					field.setTypeName(column_definition);
					break;
				} else {
					String type = column_definition.substring(0, commaIndex);
					field.setTypeName(type);
					fields = column_definition.substring(commaIndex + 1, column_definition.length());
				}
			}
		}
	}

	private static boolean isComplexType(String type) {
		return type.startsWith("struct<") || type.startsWith("array<")
				|| type.startsWith("map<");
	}

	/**
	 * Returns the index where the count of '>' first equals the count of '<', or -1 if that never
	 * happens. For "map<a,array<b>>" it returns 14.
	 */
	private static int findClosingBracket(String definition) {
		char letter;
		int openCount = 0;
		int closeCount = 0;
		int lastIndex = -1;
		for (int i = 0; i < definition.length(); i++) {
			letter = definition.charAt(i);
			if (letter == '<') {
				openCount++;
			} else if (letter == '>') {
				closeCount++;
			}
			// entered the last '>'
			if ((closeCount != 0) && (closeCount == openCount)) {
				lastIndex = i;
				break;
			}
		}
		return lastIndex;
	}
}
