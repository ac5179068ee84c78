SELECT Number, Date, Remarks, IdDocument, IdDocumentType
	FROM Documents
	ORDER BY Date DESC, IdDocument DESC
