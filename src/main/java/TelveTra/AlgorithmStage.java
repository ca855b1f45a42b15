package TelveTra;

/**
 * The signature AlgorithmIdentifier of a TBSCertificate.
 */
class AlgorithmStage extends AlgorithmId
{
}
