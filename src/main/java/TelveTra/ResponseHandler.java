package TelveTra;

interface ResponseHandler {}
