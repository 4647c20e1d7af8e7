package com.dalrinor.appcbi.managers;

/**
 * Connexion SQL Server : GraphModel ne fait que la construire, les données passent par le web API.
 */
public class SqlServerConnection {
}
