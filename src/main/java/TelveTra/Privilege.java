package TelveTra;

/**
 * A privilege column of MySQL's user table; All_priv stands for every one of them.
 */
enum Privilege {
  Select_priv, Insert_priv, Update_priv, Delete_priv, Create_priv, Drop_priv, Grant_priv,
  Show_db_priv, Execute_priv, Show_view_priv, Create_user_priv, All_priv
}
