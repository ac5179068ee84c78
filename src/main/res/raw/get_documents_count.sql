SELECT COUNT(*)
	FROM Documents
