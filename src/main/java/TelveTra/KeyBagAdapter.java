package TelveTra;

/**
 * The element for the value of a keyBag (a PrivateKeyInfo SEQUENCE).
 */
class KeyBagAdapter extends AdapterBase
{
}
