package TelveTra;

/**
 * 字段信息
 */
class FieldInfo {

    /**
     * Plain holder; every field is public and stays unset until a caller assigns it.
     */
    public int index; //字段索引
    public String name; //字段名
    public String alias; // 命名别名
    public String type; //字段类型
    public String comment; //字段及备注
}
