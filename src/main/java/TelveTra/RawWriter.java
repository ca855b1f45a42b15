package TelveTra; class RawWriter {}
