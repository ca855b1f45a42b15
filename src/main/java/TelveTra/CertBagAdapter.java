package TelveTra;

/**
 * The element for the value of a certBag (a CertBag SEQUENCE).
 */
class CertBagAdapter extends AdapterBase
{
}
