/*
 * Maps an integer node type to a newly built EdiNode; the shorter overloads pass a null
 * declaration line and an empty comment to the full overload.
 */
package TelveTra;

class NodeFactory extends AbstractCertificate {
    public EdiNode createNode(int nodeType) {
        return createNode(nodeType, null, "");
    }

    public EdiNode createNode(int nodeType, String comment) {
        return createNode(nodeType, null, comment);
    }

    public EdiNode createNode(int nodeType, DeclarationLine declarationLine) {
        return createNode(nodeType, declarationLine, "");
    }

    /**
     * Types 0 and 6 ignore both arguments, type 2 uses only the comment, and types 1, 3, 4 and 5
     * use only the declaration line; any other value throws ArchiveException with code 1099.
     */
    public EdiNode createNode(int nodeType, DeclarationLine declarationLine, String comment) {
        if (nodeType == 0)
            return new CommentNode();
        if (nodeType == 1)
            return new CoverNode(declarationLine);
        if (nodeType == 6)
            return new CoverGuiNode();
        if (nodeType == 3)
            return new EdiExpressionNode(declarationLine);
        if (nodeType == 4)
            return new FunctionNode(declarationLine);
        if (nodeType == 5)
            return new EdiStatementNode(declarationLine);
        if (nodeType == 2)
            return new SqlCoverNode(comment);
        throw new ArchiveException(1099, "Invalid EDINode type.");
    }
}
