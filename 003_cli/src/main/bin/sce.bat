@java -jar "%~dp0..\lib\sce.jar" %*
