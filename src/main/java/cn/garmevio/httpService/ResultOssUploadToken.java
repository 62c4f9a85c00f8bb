package cn.garmevio.httpService;

/**
 * Declares no fields or methods; only the type itself carries meaning.
 */
public class ResultOssUploadToken
{
}
