package DorneRex;

import java.util.ArrayList;

/**
 * A column type as ComplexTypeParser reads it: a primitive type, or a struct, array or map with the
 * types inside it as children in order (a struct's fields, an array's element type, a map's value
 * type; a map's key type is its type name).
 */
public class ComplexType
{
    /**
     * Not final: the name can be set after the type is built.
     */
    private String name;
    private String typeName;
    private final ColumnKind kind;
    /**
     * Order is kept: a struct's fields are read back by index in the order they were added.
     */
    private final ArrayList<ComplexType> children = new ArrayList<>();

    public ComplexType(String name, ColumnKind kind)
    {
        this.name = name;
        this.kind = kind;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getTypeName()
    {
        return typeName;
    }

    public void setTypeName(String typeName)
    {
        this.typeName = typeName;
    }

    public ColumnKind getKind()
    {
        return kind;
    }

    public void addChild(ComplexType child)
    {
        children.add(child);
    }

    /** The same as addChild: a struct's fields are its children. */
    public void addField(ComplexType field)
    {
        addChild(field);
    }

    public int getChildCount()
    {
        return children.size();
    }

    public ComplexType getChild(int index)
    {
        // An index outside 0 to getChildCount() - 1 throws IndexOutOfBoundsException.
        return children.get(index);
    }

    /** The first child; null when there is none. */
    public ComplexType getFirstChild()
    {
        // A primitive type has no children, so its element type is null.
        return children.isEmpty() ? null : children.get(0);
    }

    /** The same as getFirstChild: an array's element type. */
    public ComplexType getElementType()
    {
        return getFirstChild();
    }
}
