package ZenteVan;

/**
 * A privilege of a remoting (MySQL wire protocol) user on a database, named as the columns of
 * MySQL's privilege tables (mysql.user, mysql.db) name them.
 */
enum Privilege
{
	Select_priv,
	Insert_priv,
	Update_priv,
	Delete_priv,
	Create_priv,
	Drop_priv,
	Alter_priv,
	Index_priv,
	Create_view_priv,
	Show_view_priv,
	Show_db_priv,
	Create_routine_priv,
	Alter_routine_priv,
	Execute_priv
}
